package unnamed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * Remembers the bounds and maximized state of the browser's dialogs, by key, in a properties file.
 */
public class RestoreSessionManager
{
	/**
	 * The file, relative to the directory the program is started in.
	 */
	static String _sessionFile = "windowSizes.properties";

	public RestoreSessionManager(FoodexBrowser browser)
	{
	}

	/**
	 * Reads the file on every call, so values stored by another dialog are seen. A missing file
	 * gives empty properties.
	 */
	private Properties load() throws FileNotFoundException, IOException
	{
		Properties stored = new Properties();
		if (GlobalUtil.fileExists(_sessionFile)) {
			FileInputStream in = new FileInputStream(_sessionFile);
			stored.load(in);
			in.close();
		}
		return stored;
	}

	/**
	 * Null when nothing is stored under the key.
	 */
	public Rectangle getStoredWinSize(String key) throws FileNotFoundException, IOException
	{
		String bounds = load().getProperty(key + ".bounds");
		if (bounds == null)
			return null;
		// Stored as "x,y,width,height", for example "10,20,600,500". Fewer parts or text that is
		// not a number throws an unchecked exception.
		String[] v = bounds.split(",");
		return new Rectangle(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]));
	}

	public boolean isStoredMaximized(String key) throws FileNotFoundException, IOException
	{
		return Boolean.parseBoolean(load().getProperty(key + ".maximized"));
	}

	/**
	 * When the dialog closes, its bounds and maximized state are stored under "A".
	 */
	public void setStoreAddWinDim(final Shell dialog)
	{
		// Loads the file before storing, so the keys already in it are kept.
		dialog.addListener(SWT.Close, e -> {
			try {
				Properties stored = load();
				Rectangle b = dialog.getBounds();
				stored.setProperty("A.bounds", b.x + "," + b.y + "," + b.width + "," + b.height);
				stored.setProperty("A.maximized", String.valueOf(dialog.getMaximized()));
				FileOutputStream out = new FileOutputStream(_sessionFile);
				stored.store(out, null);
				out.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		});
	}
}
