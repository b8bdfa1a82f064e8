/*
 * Maps keys to tokens: registerColor and registerText wrap a key in a token, and lookup reads the
 * key that follows a backslash.
 */
package app.layout.text;

import java.util.Hashtable;

public class TokenRegistry
{
	private Hashtable tokens;

	public TokenRegistry()
	{
		this.tokens = new Hashtable();
	}

	/**
	 * Registering a key twice keeps the later token.
	 */
	private void register(final TextToken token)
	{
		this.tokens.put(token.getKey(), token);
	}

	/**
	 * pos is the index just after the backslash; a key running past the string's end, or an
	 * unknown key, gives null.
	 */
	TextToken lookup(final String str, final int pos)
	{
		if (pos + TextToken.getKeyLength() > str.length())
		{
			return null;
		}
		final String id = str.substring(pos, pos + TextToken.getKeyLength());
		return (TextToken)this.tokens.get(id);
	}

	public static void setKeyLength(final int length)
	{
		TextToken.setKeyLength(length);
	}

	public void registerColor(final String token, final int color)
	{
		this.register(new ColorMarker(token, color));
	}

	public void registerText(final String token, final String out)
	{
		this.register(new PlainToken(token, out));
	}
}
