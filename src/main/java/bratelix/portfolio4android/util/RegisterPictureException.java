/*
 * Checked exception carrying an integer problem code set by the constructor, for which the
 * PROBLEM_ constants 1 to 7 are defined. The catcher reads it back through getKindProblem.
 */
package bratelix.portfolio4android.util;

public class RegisterPictureException extends Exception{

	private static final long serialVersionUID = 1L;

	public static final int PROBLEM_INTERNET_CONNECTION = 1;
	public static final int PROBLEM_MALFORMED_URL = 2;
	public static final int PROBLEM_ID_MEDIA_SOURCE_NULL = 3;
	public static final int PROBLEM_ID_FLICKR_NULL = 4;
	public static final int PROBLEM_ID_500PX_NULL = 5;
	public static final int PROBLEM_ID_DROPBOX_NULL = 6;
	public static final int PROBLEM_ID_MEDIA_NULL = 7;
	
	private int kindProblem = 0;
	
	public RegisterPictureException(int problemID){
		kindProblem = problemID;
	}
	
	public int getKindProblem(){
		return kindProblem;
	}
	
}
