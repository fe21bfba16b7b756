// Part of the app's server stand-in (see PicShowServer): draws captions and avatars into PNG images.
package serverstub;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class Images {
	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Graphics2D paint(BufferedImage img, Color bg, Font font) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(bg);
		g.fillRoundRect(0, 0, img.getWidth(), img.getHeight(), img.getHeight() / 4, img.getHeight() / 4);
		g.setFont(font);
		return g;
	}

	/**
	 * The text in the pattern's colours ("fg", "bg") and "style" (0 plain, 1 bold, 2 italic), on one line or one
	 * character a line (vertical), its letters 1/16 of the screen width high.
	 */
	static byte[] caption(String text, JsonObject pattern, boolean vertical, int screen) throws IOException {
		Font font = new Font(Font.SANS_SERIF, pattern.get("style").getAsInt(), Math.max(24, screen / 16));
		FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
		int[] chars = text.codePoints().toArray();
		int pad = font.getSize() / 3, lineH = fm.getHeight(), w = 0;
		for (int ch : chars)
			w = vertical ? Math.max(w, fm.charWidth(ch)) : w + fm.charWidth(ch);
		int h = vertical ? lineH * chars.length : lineH;
		BufferedImage img = new BufferedImage(w + 2 * pad, h + 2 * pad, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = paint(img, Color.decode(pattern.get("bg").getAsString()), font);
		g.setColor(Color.decode(pattern.get("fg").getAsString()));
		if (vertical)
			for (int i = 0; i < chars.length; i++)
				g.drawString(new String(chars, i, 1), pad + (w - fm.charWidth(chars[i])) / 2, pad + i * lineH + fm.getAscent());
		else
			g.drawString(text, pad, pad + fm.getAscent());
		g.dispose();
		return png(img);
	}

	/** An avatar for the path "/<uin>/<size>": a square in the uin's colour with its last two digits. */
	static byte[] avatar(String path) throws IOException {
		String[] parts = path.split("/");
		if (parts.length != 3 || !parts[2].matches("\\d{1,4}"))
			return null;
		String uin = parts[1];
		int size = Integer.parseInt(parts[2]);
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Font font = new Font(Font.SANS_SERIF, Font.BOLD, size / 2);
		Graphics2D g = paint(img, Color.getHSBColor((uin.hashCode() & 0xff) / 255f, 0.5f, 0.8f), font);
		String mark = uin.substring(Math.max(0, uin.length() - 2));
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.WHITE);
		g.drawString(mark, (size - fm.stringWidth(mark)) / 2, (size - fm.getHeight()) / 2 + fm.getAscent());
		g.dispose();
		return png(img);
	}
}
