package com.tallezo.mapleta.qbeditor.mathml;

import java.io.IOException;

import mml.GraphicRenderer;

/**
 * Draws the MathML in a question's text: every &lt;math&gt; element becomes the image
 * mml.GraphicRenderer makes of it, and the text around it stays as it is.
 */
public final class MathRenderer {

	private static final String MATH_START = "<math";
	private static final String MATH_END = "</math>";

	private MathRenderer() {
	}

	/**
	 * @param text the text, HTML with MathML elements
	 * @param offset where the search for MathML starts; the text before it is kept as it is
	 * @return the text with each MathML element from offset on replaced by its image
	 * @throws IOException when an element has no end or cannot be drawn
	 */
	public static RenderedInfo parse(String text, int offset) throws IOException {
		if (text == null) {
			return new RenderedInfo("", 0);
		}
		int from = Math.max(0, Math.min(offset, text.length()));
		StringBuffer sb = new StringBuffer(text.substring(0, from));
		int count = 0;
		int start;
		while ((start = text.indexOf(MATH_START, from)) != -1) {
			int end = text.indexOf(MATH_END, start);
			if (end == -1) {
				throw new IOException("MathML without " + MATH_END + " at " + start);
			}
			end += MATH_END.length();
			sb.append(text.substring(from, start));
			sb.append(GraphicRenderer.getInstance().render(text.substring(start, end)));
			count++;
			from = end;
		}
		sb.append(text.substring(from));
		return new RenderedInfo(sb.toString(), count);
	}
}
