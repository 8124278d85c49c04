/*
 * Checked exception, with an optional message, that FTPConnection throws to report failures.
 */
package FTPClient;

public class FTPException extends Exception
{
	public FTPException()
	{
	}

	public FTPException(String msg)
	{
		super(msg);
	}
}
