package net.cybelia.star.data;

/**
 * Juhe charconvert reply; outstr is the converted text.
 */
public class ConvertData {
	private String reason;
	private String outstr;
	private int error_code;

	public String getOutstr() {
		return outstr;
	}
}
