/*
 * Plain checked exception with an optional detail message.
 */
package hk.com.renlanex.myapp.error;

@SuppressWarnings("serial")
public class AppException extends Exception {

	public AppException() {
		super();
	}

	public AppException(String detailMessage) {
		super(detailMessage);
	}
}
