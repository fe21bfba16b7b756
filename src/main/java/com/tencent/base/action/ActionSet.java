/*
 * Runs a group of actions as one action, chaining them through Script transitions. process begins
 * at the start action, which is the first one added unless replaced, and passes each action's
 * result array as the next action's arguments. The next action comes from the first script that
 * matches the previous action and the tag it returned. The chain ends when no script matches, and
 * the set finishes with that final tag and result. Children are invoked directly through process
 * on the caller's thread, so their own listeners are not notified.
 */
package com.tencent.base.action;

import java.util.ArrayList;
import java.util.List;

public class ActionSet extends Action {

	private List<Action/* scene */> actionList;
	private Action startAction;
	private List<Script/* actionScript */> scriptList;

	/**
	 * 当前Scene
	 */
	private volatile Action currAction = null;

	public ActionSet(String actionSetName) {
		super(actionSetName);
		this.actionList = new ArrayList<Action>();
		this.scriptList = new ArrayList<Script>();
		this.startAction = null;
	}

	/**
	 * 添加一个场景，第一个添加的场景为起始场景
	 * 
	 * @param newSences
	 *            要添加的场景
	 */
	public void addActions(Action... newSences) {
		for (Action sence : newSences) {
			// contains relies on equals, which Action does not override, so only the same instance
			// is skipped as a duplicate.
			if (!actionList.contains(sence)) {
				actionList.add(sence);
				if (startAction == null) {
					setStartAction(sence);
				}
			}
		}
	}

	/**
	 * 添加剧本脚本
	 * 
	 * @param fromAction
	 *            出发场景
	 * @param result
	 *            出发结果
	 * @param toAction
	 *            目标场景
	 */
	public final void createScript(Action fromAction, String result,
			Action toAction) {
		createScript(Script.create(fromAction, result, toAction));
	}
	
	/**
	 * 添加剧本脚本
	 * 
	 * @param script
	 */
	public final void createScript(Script script) {
		scriptList.add(script);
	}
	
	protected Action nextAction(Action lastAction, String lastResultTag) {
		Action to = null;
		// Scripts are checked in insertion order, so an earlier matching script shadows later
		// ones.
		for (Script as : scriptList) {/* 查找合适的脚本 */
			if (as.match(lastAction, lastResultTag)) {
				to = as.getTo();
				break;
			}
		}
		return to;
	}

	// 表演流程
	@Override
	public String process(Object[] args, Action lastAction, String lastResultTag) {
		Object[] currArgs = args;
		currAction = getStartAction();
		String currLastResultTag = lastResultTag;
		Action currLastAction = lastAction;
		// For example, with start A and script A "ok" to B: A returns "ok", B receives A's result
		// as arguments and returns "end", and since no script leaves B on "end" the loop stops.
		while (currAction != null) {
			currLastResultTag = currAction.process(currArgs, currLastAction, currLastResultTag);
			currLastAction = currAction;
			currArgs = currLastAction.getResult();
			currAction = nextAction(currLastAction, currLastResultTag);
		}
		/** 结束 */
		return finish(currLastResultTag, currLastAction.getResult());
	}
	
	/**
	 * 获取当前场景
	 * @return 当前场景
	 */
	public final Action getCurrAction() {
		return currAction;
	}

	/**
	 * 设置首演场景
	 * @param premiereScene 场景
	 */
	public final void setStartAction(Action premiereScene) {
		this.startAction = premiereScene;
	}

	/**
	 * 获取首演场景
	 * @return 首演场景
	 */
	public final Action getStartAction() {
		return startAction;
	}

}
