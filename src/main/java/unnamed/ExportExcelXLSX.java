/*
 * Exports the database's term data to an .xlsx file in a single call, because the constructor
 * stores the progress form and target path and then runs exportInto straight away. exportInto
 * counts terms and loads three lookup caches: term id to code, hierarchies that have parent links,
 * and the parent rows of each hierarchy. It then writes a header row and one row per term to a
 * DATA sheet, and adds one sheet per lookup table through exportSimpleProperty and
 * exportAttribute. Every cell goes through writeInRowCol, which applies the shared cellStyle and
 * cellFont. The workbook lives in _wb until closeWorkbook writes it to _fileName and clears it.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 
 * This class is responsible for getting data from DB and whole bunch of
 * exporting data into an Excel File
 * 
 */
public class ExportExcelXLSX {

	/**
	 * Receives progress percentages during exportInto and is closed only when the export succeeds;
	 * exportInto calls it without a null check, so it must be non-null.
	 */
	private ProgressBarForm _instanceProgBarForm = null;

	/**
	 * Null between exports; exportInto creates it, and closeWorkbook sets it back to null after a
	 * successful write.
	 */
	private SXSSFWorkbook _wb = null;
	/**
	 * closeWorkbook writes to this path, whatever name is later passed to exportInto.
	 */
	private String _fileName = null;

	/**
	 * Created lazily by exportInto and applied by writeInRowCol to every cell of every sheet.
	 */
	Font cellFont = null;
	CellStyle cellStyle = null;

	@SuppressWarnings("unused")
	private ExportExcelXLSX() {
		// forbid default constructor
	}

	/**
	 * The whole export runs inside the constructor, so a returned instance means the file was
	 * written; any failure reaches the caller as ExportExcelException from new.
	 */
	public ExportExcelXLSX(ProgressBarForm p, String fileName) throws ExportExcelException {
		_instanceProgBarForm = p;
		_fileName = fileName;

		exportInto(fileName);
	}

	/**
	 * The argument is not read; the destination path is applied only when closeWorkbook writes.
	 */
	private SXSSFWorkbook openWorkbook(String fileName) {

		// Always creates a new streaming workbook: 100 rows are kept in memory,
		// older rows are flushed to compressed temporary files.

		SXSSFWorkbook wb = new SXSSFWorkbook(new XSSFWorkbook(), 100, true, true);

		return wb;
	}

	/**
	 * Looks the row up first and creates it only when absent, so several writes to the same row
	 * index land in one row.
	 */
	private void writeInRowCol(SXSSFSheet out, int row, int col, String value) {

		SXSSFRow rowSheet = null;
		rowSheet = out.getRow(row);

		if (rowSheet == null) {
			rowSheet = out.createRow(row);
		}

		// Creating the cell again for a column that already has one replaces it, so the last write
		// to a position wins.
		SXSSFCell cell = rowSheet.createCell(col);

		// All cells share this one CellStyle object, so setting its font here affects every cell
		// that uses the style.
		cellStyle.setFont(cellFont);
		cell.setCellStyle(cellStyle);
		// Null, empty and the text null in any letter case, for example NULL or Null, all become
		// an empty cell value.
		if (value == null || value.equals("") || value.toUpperCase().equals("null".toUpperCase())) {
			cell.setCellValue("");
		} else {
			cell.setCellValue(value);
		}
	}

	/**
	 * This method would make the export
	 * 
	 * @param fileName
	 */
	public void exportInto(String fileName) throws ExportExcelException {

		// _wb is null on the first call and after every successful closeWorkbook, so each export
		// starts a fresh workbook.
		if (_wb == null) { //first time
			_wb = openWorkbook(fileName);
		}

		_wb.setCompressTempFiles(true);

		if (cellStyle == null) {
			cellStyle = getDefaultStyle(_wb);				
		}
		if (cellFont == null) {
			cellFont = getDefaultFont(_wb);
		}

		// Progress starts at 1 percent; the term loop then fills roughly up to 60, and the extra
		// sheets step from 65 to 100.
		_instanceProgBarForm.setPartDone(1);

		// recursively assign the parent sorting codes for all hierarchies
		foodexDAO.assignAllSortCodesForAllHierarchies();
		System.out.println("recursive sorting code foodexDAO.assignAllSortCodesForAllHierarchies doit.");

		Connection dbConnection = null;
		Statement stmt = null;

		try {
			int coloffset = 0;

			int destrow = 0;

			// Auto-commit is turned off, so every read below runs in one transaction that is
			// committed only after all sheets are built.
			dbConnection = DriverManager.getConnection(FoodexBrowser.getDBStrUrl());

			dbConnection.setAutoCommit(false);

			// Count the terms
			stmt = dbConnection.createStatement();

			String sql = "select count(*) as NUMTERMS from APP.TERM";

			ResultSet rsNumterms = stmt.executeQuery(sql);

			if (rsNumterms.next()) {

				// When the count is 0 the term loop below never runs, so the progress division by
				// numberOfTerms is never reached.
				int numberOfTerms = rsNumterms.getInt("NUMTERMS");
				// The count statement is closed before the loaders run, because each loader opens
				// its own statement on the same connection.
				rsNumterms.close();
				stmt.close();

				//session object cache
				HashMap<Integer, String> termCode = loadTermIdCode(dbConnection);

				// A null from any loader means an empty table or a failed query. Throwing here
				// still passes through the finally block, which writes a workbook that has no
				// sheets yet.
				if (termCode == null) {
					throw new ExportExcelException("Problem with DB retrieving TERM_ID.");
				}

				ArrayList<PairIntStr> allHierIdCode = loadAllHierIdCode(dbConnection);

				if (allHierIdCode == null) {
					throw new ExportExcelException("Problem with DB retrieving HIERARCHY.");
				}

				// The result holds one map per hierarchy, in the same order as allHierIdCode. This
				// keeps each term's triple of columns aligned with the header that setHeaderSheet
				// builds from the same list.
				ArrayList<HashMap<Integer, ExportHierarchyModel>> allHierInfo = loadParentSortingCodeAndFlag(dbConnection,
						allHierIdCode);

				if (allHierInfo == null) {
					throw new ExportExcelException("Problem with DB retrieving HIERARCHY information.");
				}

				SXSSFSheet sheet = _wb.createSheet("DATA");

				stmt = dbConnection.createStatement();

				ResultSet termRows = stmt.executeQuery(
						"SELECT  t.TERM_CODE AS \"CODE\", t.TERM_NAME AS \"NAME\", s.STATEFLAG_CODE AS \"STATEF\""
								+ ", c.COREXFLAG_CODE AS \"COREX\" " + ", TERM_NOTE as \"SCOPENOTES\","
								+ " t.TERM_ID, t.valid_From, t.valid_to,t.last_update, t.last_version"
								+ " FROM APP.TERM AS t LEFT OUTER JOIN APP.COREXFLAG AS c ON (t.COREXFLAG_ID=c.COREXFLAG_ID)"
								+ " LEFT OUTER JOIN APP.STATEFLAG AS s ON (t.STATEFLAG_ID = s.STATEFLAG_ID)"
								+ " ORDER BY t.TERM_CODE");

				//The before part is DONE. Now getting the dynamic rows associated with all Foodex info

				setHeaderSheet(dbConnection, sheet, termRows, allHierIdCode);

				if (termRows != null && !termRows.isClosed()) {

					ResultSetMetaData rsMeta = termRows.getMetaData();

					// The query selects ten columns, so this is 6. The loop bound numberOfColumns
					// - 1 writes columns 1 to 5, CODE through SCOPENOTES. TERM_ID at column 6 is
					// only read by name, and the last four columns are written after the hierarchy
					// columns.
					int numberOfColumns = rsMeta.getColumnCount() - 4; // the last columns are written separately

					// Incremented before use, so with 120 terms the first row reports (2 * 60) /
					// 120 = 1 and the last reports (121 * 60) / 120 = 60, using integer division.
					int numberOfExportedTerms = 1;

					// Row 0 holds the header, so term data starts at row 1.
					destrow++;

					String val = "";

					Term t = null;
					while (termRows.next()) {
						// Each term row restarts at column 0. The order of writes below must match
						// setHeaderSheet column for column.
						coloffset = 0;

						numberOfExportedTerms++;
						_instanceProgBarForm.setPartDone((numberOfExportedTerms * 60) / numberOfTerms);

						t = new Term();
						t.setId(termRows.getInt("TERM_ID"));

						// The full term is loaded by its id; its names and attributes feed the
						// name and facet columns below.
						t = foodexDAO.fetchTerm(t);

						// FoodName1 (Normal)

						val = foodexDAO.getSimplePropertyCodeString(t.getNames(), NameProperty.NameType.FOODEX1);

						if (val != null) {
							// When val is null the cell is left empty, but coloffset still
							// advances, so later columns stay aligned.
							writeInRowCol(sheet, destrow, coloffset, val);
						}

						coloffset++;

						val = foodexDAO.getSimplePropertyCodeString(t.getNames(), NameProperty.NameType.MATRIX);

						if (val != null) {
							writeInRowCol(sheet, destrow, coloffset, val);
						}

						coloffset++;

						val = foodexDAO.getSimplePropertyCodeString(t.getNames(), NameProperty.NameType.GEMS);

						if (val != null) {
							writeInRowCol(sheet, destrow, coloffset, val);
						}

						coloffset++;

						val = foodexDAO.getSimplePropertyCodeString(t.getNames(), NameProperty.NameType.LANGUAL);

						if (val != null) {
							writeInRowCol(sheet, destrow, coloffset, val);
						}

						coloffset++;

						// Copies CODE, NAME, STATEF, COREX and SCOPENOTES by position from the
						// current result row.
						for (int column = 1; column <= numberOfColumns - 1; column++) {
							String colValue = termRows.getString(column);
							writeInRowCol(sheet, destrow, coloffset, colValue);
							coloffset++;
						}

						// Names1 (Scientific)

						val = foodexDAO.getSimplePropertyCodeString(t.getNames(), NameProperty.NameType.SCIENTIFIC);

						if (val != null) {
							writeInRowCol(sheet, destrow, coloffset, val);
						}

						coloffset++;

						// Names2 (Common)

						val = foodexDAO.getSimplePropertyCodeString(t.getNames(), NameProperty.NameType.COMMON);

						if (val != null) {
							writeInRowCol(sheet, destrow, coloffset, val);
						}

						coloffset++;

						// facetSchema

						val = t.getTermAttributeCodeString();

						if (val != null) {
							writeInRowCol(sheet, destrow, coloffset, val);
						}

						coloffset++;

						// facetApplicability

						val = t.getTermAttributeApplicabilityCodeString();

						if (val != null) {
							writeInRowCol(sheet, destrow, coloffset, val);
						}

						coloffset++;

						// implicitFacets

						val = foodexDAO.getSimplePropertyCodeString(t.getNames(), NameProperty.NameType.FACET);

						if (val != null) {
							writeInRowCol(sheet, destrow, coloffset, val);
						}

						coloffset++;

						System.out.println(val);

						// allFacets (nota tecnica aggiuntiva)
						String fullCode = foodexDAO.getFullCodeString(t, true); // with parents?

						if (fullCode != null) {
							writeInRowCol(sheet, destrow, coloffset, fullCode);
						}

						coloffset++;

						System.out.println(fullCode);

						SimpleProperty s = null;
						ExportHierarchyModel model = null;
						String applicabilityId = null;

						// Each hierarchy takes three columns: parent code, parent sorting code and
						// flag. A term absent from a hierarchy gets only the flag cell, holding 0.
						for (HashMap<Integer, ExportHierarchyModel> hierarchyInfo : allHierInfo) {

							//parent code
							s = null;
							model = null;
							// Stays 0 when the term is not in this hierarchy or its flag id has no
							// entry in the applicability flags.
							applicabilityId = "0";

							if (hierarchyInfo.containsKey(t.getId())) {

								model = hierarchyInfo.get(t.getId());

								// The numeric flag from PARENTTERM is resolved to its code through
								// foodexDAO.ApplicabilityFlags, and that code is written to the
								// flag column.
								s = foodexDAO.getSimplePropertyFromId(foodexDAO.ApplicabilityFlags,
										model.getParentTflag());

								if (s != null) {
									applicabilityId = s.getCode();
								}

								// A parent id of -1 marks a root and is written as 0ROOT instead
								// of a term code.
								if (model.parentTTermId != null && model.parentTTermId.intValue() == -1) {
									writeInRowCol(sheet, destrow, coloffset, "0ROOT");
								}

								else {// not root
									// Parent ids with no entry in termCode, or with an empty code,
									// leave the parent column empty.
									String parentCode = termCode.get(model.parentTTermId);

									if (parentCode != null && !parentCode.equals("")) {
										writeInRowCol(sheet, destrow, coloffset, parentCode);
									}
								}

								//code completo del parent
								if (model.parentTSortingCode != null && !model.parentTSortingCode.equals("")) {
									writeInRowCol(sheet, destrow, coloffset + 1, model.parentTSortingCode);
								}
							}

							writeInRowCol(sheet, destrow, coloffset + 2, applicabilityId);

							// Advances by three for every hierarchy, whether or not the term
							// belongs to it.
							coloffset += 3;
						} // for Hierarchies

						// The four trailing columns are read by name; a null timestamp or version
						// becomes an empty string.
						writeInRowCol(sheet, destrow, coloffset, termRows.getTimestamp("VALID_FROM") == null ? ""
								: termRows.getTimestamp("VALID_FROM").toString());
						coloffset++;
						writeInRowCol(sheet, destrow, coloffset, termRows.getTimestamp("VALID_TO") == null ? ""
								: termRows.getTimestamp("VALID_TO").toString());
						coloffset++;
						writeInRowCol(sheet, destrow, coloffset, termRows.getString("LAST_VERSION") == null ? ""
								: termRows.getString("LAST_VERSION"));
						coloffset++;
						writeInRowCol(sheet, destrow, coloffset, termRows.getTimestamp("LAST_UPDATE") == null ? ""
								: termRows.getTimestamp("LAST_UPDATE").toString());

						coloffset++;
						destrow++;
					}

					// Closed before the other sheets are built, since each export method opens its
					// own statement.
					termRows.close();
					///////////////////////////////////////////////////////////////
					//Saving HIERARCHIES info
					_instanceProgBarForm.setPartDone(65);

					System.err.println("Saving Hierarchies information");

					// Only HIERARCHIES gets the optional Type, Sorting and Inheritance columns;
					// the other tables get code, name and the four timestamp columns.
					exportSimpleProperty(_wb, dbConnection, "HIERARCHIES",
							" Select HIERARCHY_ID, HIERARCHY_CODE,HIERARCHY_NAME, HIERARCHY_TYPE, SORTING_ID, DEF, VALID_FROM, VALID_TO, LAST_VERSION, LAST_UPDATE from APP.HIERARCHY",
							"HIERARCHY", true, true, true);

					System.err.println("Saving applicability flag information");

					_instanceProgBarForm.setPartDone(70);

					exportSimpleProperty(_wb, dbConnection, "APPLICABILITYFLAG",
							" Select FLAG_ID, FLAG_CODE,FLAG_NAME, VALID_FROM, VALID_TO, LAST_VERSION, LAST_UPDATE from APP.FLAG ",
							"FLAG", false, false, false);

					System.err.println("Saving Corex flag information");

					_instanceProgBarForm.setPartDone(75);

					exportSimpleProperty(_wb, dbConnection, "COREXFLAG",
							" Select COREXFLAG_ID, COREXFLAG_CODE, COREXFLAG_NAME, VALID_FROM, VALID_TO, LAST_VERSION, LAST_UPDATE  from APP.COREXFLAG ",
							"COREXFLAG", false, false, false);

					System.err.println("Saving State flag information");

					_instanceProgBarForm.setPartDone(80);

					exportSimpleProperty(_wb, dbConnection, "STATEFLAG",
							" Select STATEFLAG_ID, STATEFLAG_CODE, STATEFLAG_NAME, VALID_FROM, VALID_TO, LAST_VERSION, LAST_UPDATE  from APP.STATEFLAG ",
							"STATEFLAG", false, false, false);

					System.err.println("Saving config information");

					_instanceProgBarForm.setPartDone(85);

					System.err.println("Saving Attribute information");
					exportAttribute(_wb, dbConnection, "ATTRIB",
							" Select ATTRIB_ID, ATTRIB_CODE, ATTRIB_NAME, HIERARCHY_ID, ATTRIB_TYPE, VALID_FROM, VALID_TO, LAST_VERSION, LAST_UPDATE  from APP.ATTRIB ",
							"ATTRIB");

					_instanceProgBarForm.setPartDone(90);

					exportSimpleProperty(_wb, dbConnection, "CONFIG",
							" Select CONFIG_ID, CONFIG_CODE,CONFIG_NAME, VALID_FROM, VALID_TO, LAST_VERSION, LAST_UPDATE from APP.CONFIG",
							"CONFIG", false, false, false);

					_instanceProgBarForm.setPartDone(95);

					///////////////////////////////////////////////////////////////

				} else {
					// Reached only if the term result set is null or already closed.
					throw new ExportExcelException("Problem with DB retrieving TERM table.");
				}
			} else {
				throw new ExportExcelException("Cannot determine the term to export");
			}

			_instanceProgBarForm.setPartDone(100);

			// Commits only after every sheet is built, and the progress form is closed only on
			// this successful path.
			dbConnection.commit();

			_instanceProgBarForm.close();

		} catch (SQLException e) {

			// Only the message of the SQLException is carried into ExportExcelException.
			throw new ExportExcelException(e.getMessage());
		} finally {
			try {
				// The workbook is written before the statement and connection are closed, which are
				// closed even when writing fails.
				closeWorkbook();
			} catch (IOException e) {
				throw new ExportExcelException(e.getMessage());
			} finally {
			// Runs even when closeWorkbook throws; an exception raised here replaces any exception
			// already in flight.
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (dbConnection != null) {
					dbConnection.close();
				}
			} catch (SQLException e) {
				throw new ExportExcelException(e.getMessage());
			}
			}
		}
	}

	/**
	 * Writes row 0 of the DATA sheet in exactly the column order that exportInto fills for each
	 * term. It uses four configured code labels, the lower-cased result set column names, two
	 * configured name labels, four facet labels, three columns per hierarchy and four timestamp
	 * labels. It reads only the metadata of termRows and leaves the cursor where it is.
	 */
	private void setHeaderSheet(Connection dbConnection, SXSSFSheet sheet, ResultSet termRows,
			ArrayList<PairIntStr> allHierIdCode) throws ExportExcelException {

		try {

			Integer destrow = 0;
			Integer coloffset = 0;

			ResultSetMetaData rsMeta = termRows.getMetaData();

			// Same bound as in exportInto, so the header writes the names of columns 1 to 5 and
			// skips TERM_ID and the last four.
			int numberOfColumns = rsMeta.getColumnCount() - 4; // the last columns are written separately

			//(Normal)

			writeInRowCol(sheet, destrow, coloffset,
					foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "code1").getName());

			coloffset++;
			writeInRowCol(sheet, destrow, coloffset,
					foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "code2").getName());

			coloffset++;
			writeInRowCol(sheet, destrow, coloffset,
					foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "code3").getName());

			coloffset++;
			writeInRowCol(sheet, destrow, coloffset,
					foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "code4").getName());

			coloffset++;
			String colName = null;

			for (int column = 1; column <= numberOfColumns - 1; column++) {
				colName = rsMeta.getColumnName(column);
				writeInRowCol(sheet, destrow, coloffset, colName.toLowerCase());
				coloffset++;
			}
			writeInRowCol(sheet, destrow, coloffset,
					foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "Names1").getName().toLowerCase());
			coloffset++;
			writeInRowCol(sheet, destrow, coloffset,
					foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "Names2").getName().toLowerCase());

			coloffset++;
			writeInRowCol(sheet, destrow, coloffset, "facetSchema");

			coloffset++;
			writeInRowCol(sheet, destrow, coloffset, "facetApplicability");

			coloffset++;
			writeInRowCol(sheet, destrow, coloffset, "implicitFacets");

			coloffset++;
			writeInRowCol(sheet, destrow, coloffset, "allFacets");
			coloffset++;

			// A hierarchy with code ABC yields the headers ABCParentCode, ABCHierarchyCode and
			// ABCFlag, in the same order as the data triples.
			for (PairIntStr p : allHierIdCode) {

				writeInRowCol(sheet, destrow, coloffset, p.getValue() + "ParentCode");
				writeInRowCol(sheet, destrow, coloffset + 1, p.getValue() + "HierarchyCode");
				writeInRowCol(sheet, destrow, coloffset + 2, p.getValue() + "Flag");
				coloffset += 3;
			}

			writeInRowCol(sheet, destrow, coloffset, "validFrom");
			coloffset++;
			writeInRowCol(sheet, destrow, coloffset, "validTo");
			coloffset++;
			writeInRowCol(sheet, destrow, coloffset, "lastVersion");
			coloffset++;
			writeInRowCol(sheet, destrow, coloffset, "lastUpdate");
			coloffset++;
		} catch (SQLException e) {

			// An SQLException is only printed; the header row may stay partial while the export
			// goes on.
			e.printStackTrace();
		}
	}

	/**
	 * Returns one map per hierarchy, in the order of allHierIdCode, keyed by TERM_ID. If a TERM_ID
	 * repeats within a hierarchy, its last row wins. Returns null when the list is empty or on an
	 * SQLException.
	 */
	private ArrayList<HashMap<Integer, ExportHierarchyModel>> loadParentSortingCodeAndFlag(Connection dbConnection,
			ArrayList<PairIntStr> allHierIdCode) {

		ResultSet allInfoRS = null;
		Statement stmt = null;

		ArrayList<HashMap<Integer, ExportHierarchyModel>> res = new ArrayList<>();

		try {

			for (PairIntStr p : allHierIdCode) {
				// Get Parent Sort Code and Flag
				stmt = dbConnection.createStatement();
				allInfoRS = stmt.executeQuery(
						"SELECT TERM_ID , PARENTTERM_ID , SORTING_CODE , FLAG " + "FROM APP.PARENTTERM WHERE HIERARCHY_ID="
								+ p.getKey());

				HashMap<Integer, ExportHierarchyModel> expHierarchy = new HashMap<Integer, ExportHierarchyModel>();

				while (allInfoRS.next()) {
					expHierarchy.put(allInfoRS.getInt("TERM_ID"), new ExportHierarchyModel(
							allInfoRS.getInt("PARENTTERM_ID"), allInfoRS.getString("SORTING_CODE"),
							allInfoRS.getInt("FLAG")));
				}
				res.add(expHierarchy);
				allInfoRS.close();
				stmt.close();
			}

		} catch (SQLException e) {

			e.printStackTrace();
			// Clearing discards hierarchies already loaded, so the caller gets null rather than a
			// short list that would misalign the hierarchy columns.
			res.clear();
		} finally {

			// After a normal run these objects are already closed, and JDBC treats a second close
			// as a no-op.
			if (allInfoRS != null) {
				try {
					allInfoRS.close();
				} catch (SQLException e) {

					e.printStackTrace();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		if (res.size() > 0) {
			return res;
		} else {
			return null;
		}
	}

	/**
	 * Lists only hierarchies that have at least one PARENTTERM row. Returns null if there are
	 * none or on an SQLException, which aborts the export.
	 */
	private ArrayList<PairIntStr> loadAllHierIdCode(Connection dbConnection) {

		// No ORDER BY is used, so the database's row order decides the order of the hierarchy
		// column triples in both the header and the data rows.
		ArrayList<PairIntStr> res = new ArrayList<PairIntStr>();
		Statement stmt = null;
		ResultSet rsHierarchy = null;
		try {
			stmt = dbConnection.createStatement();
			rsHierarchy = stmt.executeQuery(
					"Select HIERARCHY_ID, HIERARCHY_CODE from APP.HIERARCHY where HIERARCHY_ID in (select distinct HIERARCHY_ID from APP.PARENTTERM)");

			while (rsHierarchy.next()) {
				res.add(new PairIntStr(rsHierarchy.getInt("HIERARCHY_ID"), rsHierarchy.getString("HIERARCHY_CODE")));
			}

		} catch (SQLException e) {
			e.printStackTrace();
			// A failed query yields null rather than a partial list.
			res.clear();
		} finally {
			try {
				if (rsHierarchy != null) {
					rsHierarchy.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (res.size() > 0) {
			return res;
		} else {
			return null;
		}
	}

	/**
	 * Maps TERM_ID to TERM_CODE for looking up parent codes. Returns null if TERM is empty or on an
	 * SQLException.
	 */
	private HashMap<Integer, String> loadTermIdCode(Connection dbConnection) {

		HashMap<Integer, String> res = new HashMap<Integer, String>();
		ResultSet rs = null;
		Statement stmt = null;

		try {
			stmt = dbConnection.createStatement();

			rs = stmt.executeQuery("SELECT TERM_ID , TERM_CODE FROM APP.TERM ORDER BY TERM_CODE");

			while (rs.next()) {
				res.put(rs.getInt("TERM_ID"), rs.getString("TERM_CODE"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// A failed query yields null rather than a partial map of codes.
			res.clear();
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		if (res.size() > 0) {
			return res;
		} else {
			return null;
		}
	}

	/**
	 * Creates sheetName, writes a header row and then one row per result row. Code and name are
	 * read as prefix plus _CODE and _NAME, so prefix FLAG reads FLAG_CODE and FLAG_NAME. The
	 * optional columns appear in the fixed order Type, Sorting, Inheritance, and the header and
	 * data rows use the same flags, so they line up. SQL errors are printed, and the sheet keeps
	 * the rows written so far.
	 */
	@SuppressWarnings("resource")
	public void exportSimpleProperty(SXSSFWorkbook workbook, Connection cn, String sheetName, String sqlText,
			String prefix, boolean hasType, boolean hasSorting, boolean hasDefault) {

		Statement stmt = null;
		ResultSet rs = null;
		try {
			SXSSFSheet sheet = workbook.createSheet(sheetName);

			stmt = cn.createStatement();
			rs = stmt.executeQuery(sqlText);

			int row = 0;
			int col = 0;

			writeInRowCol(sheet, row, col++, "Code");
			writeInRowCol(sheet, row, col++, "Name");

			if (hasType) {
				writeInRowCol(sheet, row, col++, "Type");
			}

			if (hasSorting) {
				writeInRowCol(sheet, row, col++, "Sorting");
			}

			if (hasDefault) {
				writeInRowCol(sheet, row, col++, "Inheritance");
			}

			writeInRowCol(sheet, row, col++, "validFrom");
			writeInRowCol(sheet, row, col++, "validTo");
			writeInRowCol(sheet, row, col++, "lastVersion");
			writeInRowCol(sheet, row, col++, "lastUpdate");

			row++;
			col = 0;

			while (rs.next()) {
				writeInRowCol(sheet, row, col++, rs.getString(prefix + "_CODE"));
				writeInRowCol(sheet, row, col++, rs.getString(prefix + "_NAME"));

				if (hasType) {
					// A type of 1 gives H. Any other value, including SQL NULL, which getInt
					// returns as 0, gives F.
					writeInRowCol(sheet, row, col++, rs.getInt(prefix + "_TYPE") == 1 ? "H" : "F");
				}

				if (hasSorting) {
					// SORTING_ID is zero-padded to four digits, so 7 becomes Z0007; larger values
					// keep all their digits, so 12345 becomes Z12345.
					writeInRowCol(sheet, row, col++, "Z" + String.format("%04d", rs.getInt("SORTING_ID")));
				}

				if (hasDefault) {
					// DEF equal to 1 gives Default; anything else, including NULL, gives Standard.
					writeInRowCol(sheet, row, col++, rs.getInt("DEF") == 1 ? "Default" : "Standard");
				}

				writeInRowCol(sheet, row, col++,
						rs.getTimestamp("VALID_FROM") == null ? "" : rs.getTimestamp("VALID_FROM").toString());
				writeInRowCol(sheet, row, col++,
						rs.getTimestamp("VALID_TO") == null ? "" : rs.getTimestamp("VALID_TO").toString());
				writeInRowCol(sheet, row, col++,
						rs.getString("LAST_VERSION") == null ? "" : rs.getString("LAST_VERSION"));
				writeInRowCol(sheet, row, col++,
						rs.getTimestamp("LAST_UPDATE") == null ? "" : rs.getTimestamp("LAST_UPDATE").toString());

				row++;
				col = 0;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Works like exportSimpleProperty with a fixed set of columns: code, name, the code of the
	 * attribute's hierarchy, a type, and the four timestamp columns.
	 */
	@SuppressWarnings("resource")
	public void exportAttribute(SXSSFWorkbook workbook, Connection cn, String sheetName, String sqlText,
			String prefix) {

		Statement stmt = null;
		ResultSet rs = null;
		try {
			SXSSFSheet sheet = workbook.createSheet(sheetName);

			stmt = cn.createStatement();
			rs = stmt.executeQuery(sqlText);

			int row = 0;
			int col = 0;

			writeInRowCol(sheet, row, col++, "Code");
			writeInRowCol(sheet, row, col++, "Name");
			writeInRowCol(sheet, row, col++, "hierarchy");
			writeInRowCol(sheet, row, col++, "Type");
			writeInRowCol(sheet, row, col++, "validFrom");
			writeInRowCol(sheet, row, col++, "validTo");
			writeInRowCol(sheet, row, col++, "lastVersion");
			writeInRowCol(sheet, row, col++, "lastUpdate");

			row++;
			col = 0;

			while (rs.next()) {
				writeInRowCol(sheet, row, col++, rs.getString(prefix + "_CODE"));
				writeInRowCol(sheet, row, col++, rs.getString(prefix + "_NAME"));
				// HIERARCHY_ID is resolved to its code through foodexDAO.Hierarchies.
				writeInRowCol(sheet, row, col++,
						foodexDAO.getSimplePropertyFromId(foodexDAO.Hierarchies, rs.getInt("HIERARCHY_ID")).getCode());
				// Every row gets the literal A in the Type column.
				writeInRowCol(sheet, row, col++, "A");

				writeInRowCol(sheet, row, col++,
						rs.getTimestamp("VALID_FROM") == null ? "" : rs.getTimestamp("VALID_FROM").toString());
				writeInRowCol(sheet, row, col++,
						rs.getTimestamp("VALID_TO") == null ? "" : rs.getTimestamp("VALID_TO").toString());
				writeInRowCol(sheet, row, col++,
						rs.getString("LAST_VERSION") == null ? "" : rs.getString("LAST_VERSION"));
				writeInRowCol(sheet, row, col++,
						rs.getTimestamp("LAST_UPDATE") == null ? "" : rs.getTimestamp("LAST_UPDATE").toString());

				row++;
				col = 0;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Builds a 10-point italic TIMES font; exportInto creates it once and writeInRowCol reuses it
	 * for every cell.
	 */
	private Font getDefaultFont(SXSSFWorkbook workbook) {
		Font f = null;

		f = workbook.createFont();
		f.setFontHeightInPoints((short) 10);
		f.setFontName("TIMES");
		f.setItalic(true);

		return f;
	}

	/**
	 * Takes the workbook's style at index 0, its default cell style, and changes that object in
	 * place, so centring and wrapping also apply to cells given no explicit style.
	 */
	private CellStyle getDefaultStyle(SXSSFWorkbook workingbook) {

		CellStyle style = _wb.getCellStyleAt((short) 0);

		style.setAlignment(CellStyle.ALIGN_CENTER);

		style.setWrapText(true);

		return style;
	}

	/**
	 * Writes the workbook to _fileName, replacing any existing file, then clears _wb.
	 */
	private void closeWorkbook() throws IOException {
		// Opening the stream truncates any existing file at _fileName before the workbook is
		// written.
		FileOutputStream out = new FileOutputStream(_fileName);
		try {
		_wb.write(out);

		_wb.close();
		} finally {
		// The stream is closed even if writing or closing the workbook throws.
		out.close();
		}

		// Cleared only after a successful write and close, so the next exportInto opens a new
		// workbook.
		_wb = null;
	}
}
