package com.tallezo.mapleta.qbeditor.mathml;

/**
 * A text whose MathML was drawn: the text as HTML with an image in place of each MathML
 * element, and how many were drawn.
 */
public class RenderedInfo {

	private final String question;
	private final int imageCount;

	public RenderedInfo(String question, int imageCount) {
		this.question = question;
		this.imageCount = imageCount;
	}

	/**
	 * The text with its MathML drawn as images.
	 */
	public String getQuestion() {
		return question;
	}

	public int getImageCount() {
		return imageCount;
	}
}
