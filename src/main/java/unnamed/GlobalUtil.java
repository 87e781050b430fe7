package unnamed;

import java.io.File;

public class GlobalUtil
{
	/**
	 * Files holding the check states of the search options dialog, relative to the directory the
	 * program is started in.
	 */
	static String _listStateFlagFile = "searchStateFlags.csv";
	static String _listSearchNamesFile = "searchNames.csv";

	/**
	 * Relative paths resolve against the working directory, and an existing directory also counts.
	 */
	static boolean fileExists(String path)
	{
		return new File(path).exists();
	}
}
