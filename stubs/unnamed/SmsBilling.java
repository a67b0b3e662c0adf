// A stand-in for the SMS billing service, which cannot be had on this machine. It always answers
// unpaid: nothing is ever paid for unless a test itself calls setPaid(true).
package unnamed;

public final class SmsBilling
{
	private static boolean paid;

	public static void setPaid(boolean value)
	{
		paid = value;
	}

	/**
	 * Asks to pay for offer type; true when paid.
	 */
	public static boolean pay(int type)
	{
		return paid;
	}
}
