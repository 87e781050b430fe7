/*
 * A thread that, once started, runs the warning checks for one code with the flag set to true.
 */
package unnamed;

public class ParallelWarningUtil extends Thread{

	String code = "";
	
	public ParallelWarningUtil(String code)
	{
		super();

		this.code = code;
	}

	public void run()
	{
		WarningUtils warnUtils = new WarningUtils(null,null);
		warnUtils.performWarningChecks(this.code,true);
	}
	
}
