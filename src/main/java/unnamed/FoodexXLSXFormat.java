/*
 * Opens an .xlsx file read-only and parses its workbook part once, to learn which sheets it holds.
 * processSheetName then streams one sheet's XML with SAX, building a list of rows in which each
 * cell with a value is stored as its text plus "|" plus its column letters. Shared-string cells
 * are resolved through the workbook's string table. The rows are wrapped in a ResultDataSet, and
 * initScan is called before it is returned.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.SharedStringsTable;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the sheets of a catalogue workbook with POI's streaming reader. Every cell becomes
 * "<value>|<column letters>"; the first row is the header.
 */
public class FoodexXLSXFormat
{
	private XSSFReader _reader;
	private SharedStringsTable _sharedStrings;
	private WorkbookHandler _workbook = new WorkbookHandler();

	public FoodexXLSXFormat(String fileName) throws Exception
	{
		_reader = new XSSFReader(OPCPackage.open(fileName, PackageAccess.READ));
		_sharedStrings = _reader.getSharedStringsTable();
		// The handler's getters supply a sheet's id, or null when the workbook has no such sheet.
		parse(_reader.getWorkbookData(), _workbook);
	}

	private static void parse(InputStream in, DefaultHandler handler) throws Exception
	{
		SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		in.close();
	}

	/**
	 * The rows of a sheet, scanned from its header; a sheet the workbook lacks is an error.
	 */
	public ResultDataSet processSheetName(String sheet) throws Exception
	{
		// Only these seven names are recognised; any other name fails with the same error as a
		// missing sheet.
		String id = switch (sheet) {
			case "CONFIG" -> _workbook.getCONFIG();
			case "ATTRIB" -> _workbook.getATTRIB();
			case "STATEFLAG" -> _workbook.getSTATEFLAG();
			case "COREXFLAG" -> _workbook.getCOREXFLAG();
			case "APPLICABILITYFLAG" -> _workbook.getAPPLICABILITYFLAG();
			case "HIERARCHIES" -> _workbook.getHIERARCHIES();
			case "DATA" -> _workbook.getDATA();
			default -> null;
		};
		if (id == null)
			throw new Exception("The workbook has no sheet " + sheet);
		final ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		parse(_reader.getSheet(id), new DefaultHandler() {
			private String column;
			private String type;
			private StringBuilder value = new StringBuilder();
			private boolean inValue = false;

			@Override
			public void startElement(String uri, String localName, String name, Attributes attributes)
			{
				// Empty cells produce no entry, so positions within a row shift; the column
				// letters kept with each value preserve the real column.
				if (name.equals("row"))
					rows.add(new ArrayList<String>());
				else if (name.equals("c")) {
					// The cell reference "B12" becomes "B".
					column = attributes.getValue("r").replaceAll("[0-9]", "");
					type = attributes.getValue("t");
					value.setLength(0);
				}
				else if (name.equals("v") || name.equals("t"))
					inValue = true;
			}

			@Override
			public void characters(char[] ch, int start, int length)
			{
				if (inValue)
					value.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String name)
			{
				// Reset on every closing tag, so text outside v or t is never collected.
				inValue = false;
				if (name.equals("c") && value.length() > 0) {
					String text = value.toString();
					// Type "s" means the value is an index into the shared strings table, not the
					// text itself.
					if ("s".equals(type))
						text = new XSSFRichTextString(_sharedStrings.getEntryAt(Integer.parseInt(text))).toString();
					rows.get(rows.size() - 1).add(text + "|" + column);
				}
			}
		});
		ResultDataSet data = new ResultDataSet(rows);
		data.initScan();
		return data;
	}
}
