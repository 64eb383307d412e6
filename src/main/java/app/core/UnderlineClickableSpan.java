/*
 * A clickable text span drawn in one fixed blue, underlined only when the constructor asks for it.
 */
package app.core;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class UnderlineClickableSpan extends ClickableSpan
{

	/**
	 * The only constructor always overwrites this default.
	 */
	private boolean isUnderline = true;

	public UnderlineClickableSpan(boolean isUnderline)
	{
		this.isUnderline = isUnderline;
	}

	/**
	 * Applies the underline setting and a fixed blue text color.
	 */
	@Override
	public void updateDrawState(TextPaint ds)
	{
		ds.setUnderlineText(isUnderline);
		ds.setColor(Color.parseColor("#1b76d3"));
	}

	@Override
	public void onClick(View view)
	{
		throw null;
	}

}
