package payment;

/**
 * Stand-in for the payment service behind the sentence-audio purchase. It always answers unpaid;
 * only a test's own call to setPaidForTest makes it answer paid.
 */
public class PaymentService {

	private static boolean paidForTest = false;

	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/**
	 * Asks for the payment of the amount at iAmountIndex; true when it is paid.
	 */
	public static boolean pay(int iAmountIndex) {
		// iAmountIndex is ignored; the answer is only the flag a test set.
		return paidForTest;
	}
}
