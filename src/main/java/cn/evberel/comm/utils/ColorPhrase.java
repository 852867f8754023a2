package cn.evberel.comm.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours a phrase: text between the two separator characters gets the inner colour, the rest the
 * outer colour, and the separators are dropped. "a{b}c" with "{}" colours b.
 */
public class ColorPhrase {
	private final CharSequence pattern;
	private String separator = "{}";
	private int innerColor = 0xFFE6454A;
	private int outerColor = 0xFF666666;

	private ColorPhrase(CharSequence pattern) {
		this.pattern = pattern;
	}

	public static ColorPhrase from(CharSequence pattern) {
		return new ColorPhrase(pattern);
	}

	/**
	 * Two characters: the opening and the closing one.
	 */
	public ColorPhrase withSeparator(String separator) {
		this.separator = separator;
		return this;
	}

	public ColorPhrase innerColor(int color) {
		this.innerColor = color;
		return this;
	}

	public ColorPhrase outerColor(int color) {
		this.outerColor = color;
		return this;
	}

	public CharSequence format() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		char open = separator.charAt(0);
		char close = separator.charAt(1);
		boolean inner = false;
		int start = 0;
		for (int i = 0; i <= pattern.length(); i++) {
			boolean end = i == pattern.length();
			char c = end ? 0 : pattern.charAt(i);
			if (end || (!inner && c == open) || (inner && c == close)) {
				int from = builder.length();
				builder.append(pattern.subSequence(start, i));
				builder.setSpan(new ForegroundColorSpan(inner ? innerColor : outerColor), from, builder.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				inner = !inner;
				start = i + 1;
			}
		}
		return builder;
	}
}
