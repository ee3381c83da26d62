package app.captureid.captureidlibrary.util;

/**
 * The library's symbology type, handed to users in place of the decoder's
 * com.quasavex.symbology.SymbologyType. It carries the decoder type's name, for example
 * "SymbologyType_QR".
 */
public class SymbologyType
{
	public String name;

	public SymbologyType(String name)
	{
		this.name = name;
	}

	/**
	 * No equals override, so two instances with the same name are still unequal in comparisons and
	 * collections.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
