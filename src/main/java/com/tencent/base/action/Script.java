package com.tencent.base.action;

/**
 * Describes one transition in an ActionSet: from a given action, when it returns a given result
 * tag, go to a target action.
 */
public final class Script {
	private Action from;
	private String result;
	private Action to;
	
	public static final Script create(Action from, String result, Action to) {
		return new Script(from, result, to);
	}

	public Script(Action from, String result, Action to) {
		this.setFrom(from);
		this.setResult(result);
		this.setTo(to);
	}

	public final boolean match(Action fromScene, String result) {
		// The source action is compared by identity and the tag by string equality.
		return getFrom() == fromScene && getResult().equals(result);
	}

	@Override
	public final boolean equals(Object obj) {
		// Only the source action and tag count, so two scripts differing only in target are equal.
		return obj != null && obj instanceof Script ? match(((Script) obj).getFrom(), ((Script) obj).getResult()) : false;
	}
	
	@Override
	public String toString() {
		return getFrom() + " " + "==" + getResult() + "==" + "> " + getTo();
	}

	public final Action getFrom() {
		return from;
	}

	public final void setFrom(Action from) {
		this.from = from;
	}

	public final String getResult() {
		return result;
	}

	public final void setResult(String result) {
		this.result = result;
	}

	public final Action getTo() {
		return to;
	}

	public final void setTo(Action to) {
		this.to = to;
	}
}
