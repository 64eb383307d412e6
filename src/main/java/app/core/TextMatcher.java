/*
 * Wraps one string and reports whether it contains a given substring; a null wrapped string makes
 * containsText return false instead of throwing.
 */
package app.core;

public class TextMatcher
{
    private String text = "";

    public TextMatcher(String text)
    {
        setText(text);
    }

    private void setText(String text)
    {
        this.text = text;
    }

    private String getText()
    {
        return this.text;
    }

    public boolean containsText(String text)
    {
        if (this.getText() == null)
        {
            return false;
        }
        return this.getText().contains(text);
    }
}
