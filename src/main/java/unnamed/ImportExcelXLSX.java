package unnamed;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ImportExcelXLSX {
	
	ProgressBarForm _instanceProgBarForm;
	XSSFWorkbook _wb;
	private HashMap <String,String> _codNameConfig = null ;	// HashMap for mapping between config codes and names
	private HashMap <String , Integer> _codIdStateF = null ;	// HashMap for mapping between statef codes and ids
	private HashMap <String , Integer> _codIdCorexF = null ;	// HashMap for mapping between corex codes and ids
	private HashMap <String , Integer> _codIdFlag  = null  ;  
	private HashMap <String , Integer> _codIdHierarchies = null;
	private HashMap <String , Integer> _codIdAttrib  = null  ;
	private HashMap <String , Integer> _nameIdAttrib  = null  ;
	private HashMap <String , Integer> _codIdTerm = null;
	
	private ImportExcelXLSX() {		// Empty Constructor
		
	}
	
	/**
	 * The whole import, including emptying the APP tables, runs inside the constructor.
	 */
	public ImportExcelXLSX(ProgressBarForm progBarF, String fileName) throws ImportExcelException, InvalidFormatException, IOException {
		_instanceProgBarForm = progBarF;
		importExcelXLSX(fileName);
	}
	
	/* 
	 * ROUTINE FOR IMPORTING FROM A XLSX FILE A DATABASE WITH SCHEMA 'APP'
	 */
	private void importExcelXLSX(String fileName) throws InvalidFormatException, IOException, ImportExcelException {
		// The sheets are imported in dependency order. Flags and hierarchies must exist before
		// ATTRIB and DATA, because their generated ids are looked up by code. TERM and TERMATTRIB
		// ids are needed by the applicability and alias passes.
		FoodexXLSXFormat rawData;
		ResultDataSet data; 
		try {
			rawData = new FoodexXLSXFormat(fileName);
			
			_instanceProgBarForm.setLabel( "Deleting Databases.." );
			deleteDatabase(DriverManager.getConnection(FoodexBrowser.getDBStrUrl()));
			_instanceProgBarForm.setPartDone(10);
			// import config sheet
			_instanceProgBarForm.setLabel( "Retrieving CONFIG Sheet.." );
			data = rawData.processSheetName("CONFIG");
			_instanceProgBarForm.setLabel( "Importing CONFIG table.." );
			_codNameConfig = importConfigTable(data);
			data.close();
			_instanceProgBarForm.setPartDone(20);
			/* 	import stateflag sheet assuming :
			 * 	that the first excel row is the header and then
				* then the first 3 nature string are Code,validto,validfrom
			 * 	the last for column are last version, last update and the column validTo and ValidFrom for record in db
			 * 	the middle column are the name column.
			 */
			_instanceProgBarForm.setLabel( "Retrieving STATEFLAG Sheet.." );
			data = rawData.processSheetName("STATEFLAG");
			_instanceProgBarForm.setLabel( "Importing STATEFLAG table.." );
			_codIdStateF = importSimpleTable(data, "STATEFLAG");
			data.close();
			_instanceProgBarForm.setPartDone(30);
			// import corex sheet, identical to stateflag sheet
			_instanceProgBarForm.setLabel( "Retrieving COREXFLAG Sheet.." );
			data = rawData.processSheetName("COREXFLAG");
			_instanceProgBarForm.setLabel( "Importing COREXFLAG table.." );
			_codIdCorexF = importSimpleTable(data, "COREXFLAG");
			data.close();
			_instanceProgBarForm.setPartDone(40);
			// import applicability flag sheet, identical to stateflag sheet
			_instanceProgBarForm.setLabel( "Retrieving APPLICABILITYFLAG Sheet.." );
			data = rawData.processSheetName("APPLICABILITYFLAG");
			_instanceProgBarForm.setLabel( "Importing APPLICABILITYFLAG table.." );
			_codIdFlag = importSimpleTable(data, "APPLICABILITYFLAG");
			data.close();
			_instanceProgBarForm.setPartDone(45);
			/* import hierarchies sheet
			 * all column are the same of the other tables but it's case some of them are VarChar
			 */
			_instanceProgBarForm.setLabel( "Retrieving HIERARCHIES Sheet.." );
			data = rawData.processSheetName("HIERARCHIES");
			_instanceProgBarForm.setLabel( "Importing HIERARCHIES table.." );
			_codIdHierarchies = importHierarchies(data);
			data.close();
			_instanceProgBarForm.setPartDone(50);
			/* import attrib sheet
			 * in addiction to table fields we need also the reference id of Hierarchies into the data
			 */
			_instanceProgBarForm.setLabel( "Retrieving ATTRIB Sheet.." );
			data = rawData.processSheetName("ATTRIB");
			_instanceProgBarForm.setLabel( "Importing ATTRIB table.." );
			ArrayList<HashMap<String , Integer>> r = importAttrib(data, _codIdHierarchies);
			_codIdAttrib = r.get(0);
			_nameIdAttrib = r.get(1);
			data.close();
			_instanceProgBarForm.setPartDone(60);
			//import data sheet
			_instanceProgBarForm.setLabel( "Retrieving DATA Sheet.." );
			data = rawData.processSheetName("DATA");
			_instanceProgBarForm.setLabel( "Importing DATA table.." );
			// The DATA sheet set stays open across the term, term attribute, applicability and
			// alias passes. Each later pass rewinds it with initScan.
			_codIdTerm = importTerm(data, _codIdCorexF, _codIdStateF, _codIdFlag); 
			_instanceProgBarForm.setPartDone(70);
			// import ref term for TERMATTRIBUTE
			HashMap<Integer, Integer> attribIdTermAttribId = importTermAttrib(data, _codIdTerm, _nameIdAttrib);
			// import TERMATTRIBAPPLICABILITY 
			_instanceProgBarForm.setPartDone(80);
			importTermAttribApplic(data, _codIdTerm, _codIdAttrib, attribIdTermAttribId);
			
			_instanceProgBarForm.setPartDone(90);
			importAliasTerm(data, _codIdTerm, _codIdAttrib, attribIdTermAttribId, _codNameConfig);
			_instanceProgBarForm.setPartDone(100);
			data.close();
		} catch ( Exception e) { // Connection error
			throw new ImportExcelException( e.getMessage() );
		} 
		if ( _instanceProgBarForm != null ) /* close the progress bar if present */
			_instanceProgBarForm.close();
	}
	
	/*
	 * import config table assuming that the first row is the header and then
	 * the first 3 nature string are Code,validto,validfrom
	 *  the last for column are last version, last update and the column validTo and ValidFrom for record in db
	 *  the middle column are the name column.
	 */
	private HashMap<String, String> importConfigTable(ResultDataSet data) throws Exception{
		HashMap<String, String> refCodeName = new HashMap<String, String>();
		System.out.println("Importing CONFIG table");
		Connection connection = null;
		try {
			connection = DriverManager.getConnection(FoodexBrowser.getDBStrUrl());
			// variables to store values from data sets that must be converted explicitly
			String vFrom = null;
			String vTo = null;
			String lUpd = null;
			// sql command that set query
			String sql = null;
			PreparedStatement preparedStatement = null;	
			
			// for every row retrieved from excel file execute query and store code and name into refCodeName HashMap
			while(data.next()){
				sql = "INSERT INTO APP.CONFIG (CONFIG_CODE ,CONFIG_NAME , VALID_FROM , VALID_TO , LAST_VERSION , LAST_UPDATE ) VALUES (? , ? , ? , ? , ? , ? )";
				preparedStatement = connection.prepareStatement(sql);
				preparedStatement.setString(1, data.getString("Code"));
				preparedStatement.setString(2, data.getString("name"));
				
				vFrom = data.getString("validfrom");
				// insert null into database if we don't have a dateFrom
				if (vFrom == null || vFrom.equals(""))
					preparedStatement.setNull(3, Types.TIMESTAMP);
				else 
					preparedStatement.setTimestamp(3, getTimestampFromString(vFrom));
	
				vTo = data.getString("validto");
				// insert null into database if we don't have a dateTo
				if (vTo == null || vTo.equals(""))
					preparedStatement.setNull(4, Types.TIMESTAMP);
				else
					preparedStatement.setTimestamp(4, getTimestampFromString(vTo));
				
				preparedStatement.setString(5, data.getString("lastversion"));
	
				lUpd = data.getString("lastupdate");
				//set value or null if date is missing
				if (lUpd == null || lUpd.equals(""))
					preparedStatement.setNull(6, Types.TIMESTAMP);
				else
					preparedStatement.setTimestamp(6, getTimestampFromString(lUpd));

				preparedStatement.executeUpdate();
				// store code and name into HashMap refCodeName
				refCodeName.put(data.getString("Code"), data.getString("name"));
				preparedStatement.close();
			}
			System.out.println("Imported");
		}
		catch(SQLException e) { // Connection error
			e.printStackTrace();
			throw new Exception(e);
		}finally {
			// close Connection if it's initialized
			if(connection != null) {
			        connection.commit();
				connection.close();
			}
			
		}
		return refCodeName;
	}
	
	/**
	 * Inserts one row per sheet row into APP.<table>. The table name is also the prefix of the
	 * code and name columns, so it must match a real table. Returns sheet code mapped to generated
	 * id. A duplicate code keeps the id of the last row.
	 */
	private HashMap<String, Integer> importSimpleTable(ResultDataSet data, String table) throws Exception{
		HashMap<String,Integer> refCodeId = null;
		Connection connection = null;
				
		try {
			refCodeId = new HashMap<String, Integer>();
			System.out.println("Importing "+ table+" table");
			Integer id = 0;
			// variables to store values from data sets that must be converted explicitly
			String vFrom = null;
			String vTo = null;
			String lUpd = null;
			// sql command that set query
			String sql = null;
			connection = DriverManager.getConnection(FoodexBrowser.getDBStrUrl());
			PreparedStatement preparedStatement = null;	
			// the APPLICABILITYFLAG sheet is stored into the FLAG table
			if (table.equals("APPLICABILITYFLAG"))
				table = "FLAG";
			
			while(data.next()){
				sql = "INSERT INTO APP." + table + " ("+ table +"_CODE , "+ table +"_NAME , VALID_FROM , VALID_TO , LAST_VERSION , LAST_UPDATE ) VALUES (" +
						"? , ? , ? , ? , ? , ? )";
				preparedStatement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				preparedStatement.setString(1, data.getString("Code"));
				preparedStatement.setString(2, data.getString("name"));
				
				vFrom = data.getString("validfrom");
				// insert null into database if we don't have a dateFrom
				if (vFrom == null || vFrom.equals(""))
					preparedStatement.setNull(3, Types.TIMESTAMP);
				else 
					preparedStatement.setTimestamp(3, getTimestampFromString(vFrom));
	
				vTo = data.getString("validto");
				// insert null into database if we don't have a dateTo
				if (vTo == null || vTo.equals(""))
					preparedStatement.setNull(4, Types.TIMESTAMP);
				else
					preparedStatement.setTimestamp(4, getTimestampFromString(vTo));
				
				preparedStatement.setString(5, data.getString("lastversion"));
	
				lUpd = data.getString("lastupdate");
				//set value or null if date is missing
				if (lUpd == null || lUpd.equals(""))
					preparedStatement.setNull(6, Types.TIMESTAMP);
				else
					preparedStatement.setTimestamp(6, getTimestampFromString(lUpd));

				preparedStatement.executeUpdate();
				// The generated primary key is required. Without it the row could not be
				// referenced later, so the import stops.
				ResultSet generatedKeys = preparedStatement.getGeneratedKeys();
	            if ( generatedKeys.next() ) 
	            	id = generatedKeys.getInt(1);
	            else 
	            	throw new Exception("id not retrieved");
				// store id (PK) into HashMap refCodeId
				refCodeId.put(data.getString("Code"),id);
				preparedStatement.close();
			}
		}
		catch(Exception e) {
			throw new Exception(e);
		}
		finally {
			// close Connection if it's initialized
			if(connection != null) {
				connection.commit();
				connection.close();
			}
			
		}
		System.out.println("Imported");
		return refCodeId;
	}
	
	
	/**
	 * Returns hierarchy code mapped to generated id. importTerm uses these keys as column prefixes
	 * in the DATA sheet.
	 */
	private HashMap<String, Integer> importHierarchies(ResultDataSet data) throws Exception{
		/*	import hierarchies sheet
		 * 	all column are the same of the other tables but it's case some of them are VarChar
		 */
		HashMap<String, Integer> refCodeId = new HashMap<String, Integer>();
		System.out.println("Importing HIERARCHIES table");
		Connection connection = null;
		try {
			Integer type =0;
			Integer sortingId = 0;
			Integer id = 0;
			// variables to store values from data sets that must be converted explicitly
			String vFrom = null;
			String vTo = null;
			String lUpd = null;
			// sql command that set query
			String sql = null;
			connection = DriverManager.getConnection(FoodexBrowser.getDBStrUrl());
			
			while(data.next()){
				sql = "INSERT INTO APP.HIERARCHY ( HIERARCHY_CODE , HIERARCHY_NAME , VALID_FROM , VALID_TO , LAST_VERSION , LAST_UPDATE , SORTING_ID , HIERARCHY_TYPE, DEF) VALUES (? , ? , ? , ? , ? , ? , ? , ?, ? )";
				PreparedStatement preparedStatement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				preparedStatement.setString(1, data.getString("Code"));
				preparedStatement.setString(2, data.getString("name"));
				
				vFrom = data.getString("validfrom");
				// insert null into database if we don't have a dateFrom
				if (vFrom == null || vFrom.equals(""))
					preparedStatement.setNull(3, Types.TIMESTAMP);
				else 
					preparedStatement.setTimestamp(3, getTimestampFromString(vFrom));
	
				vTo = data.getString("validto");
				// insert null into database if we don't have a dateTo
				if (vTo == null || vTo.equals(""))
					preparedStatement.setNull(4, Types.TIMESTAMP);
				else
					preparedStatement.setTimestamp(4, getTimestampFromString(vTo));
				
				preparedStatement.setString(5, data.getString("lastversion"));
	
				lUpd = data.getString("lastupdate");
				//set value or null if date is missing
				if (lUpd == null || lUpd.equals(""))
					preparedStatement.setNull(6, Types.TIMESTAMP);
				else
					preparedStatement.setTimestamp(6, getTimestampFromString(lUpd));

				// The sorting cell is numeric apart from 'Z' characters. Example: "3Z" is stored
				// as 3. An empty or other non-numeric value throws.
				sortingId = Integer.valueOf(data.getString("sortIng").replace("Z", ""));
				preparedStatement.setInt(7, sortingId);
				
				// Type "H" is stored as 1; any other type is stored as 2.
				type = (data.getString("type").equals("H")) ? 1 : 2;
				preparedStatement.setInt(8, type);
				
				// DEF is 1 only for the exact text "Default", otherwise 0.
				if (data.getString("inheritance").equals("Default"))
					preparedStatement.setInt(9, 1);
				else
					preparedStatement.setInt(9, 0);
				
				preparedStatement.executeUpdate();
				ResultSet generatedKeys = preparedStatement.getGeneratedKeys();
	            if ( generatedKeys.next() ) 
	            	id = generatedKeys.getInt(1);
	            else 
	            	throw new Exception("id not retrieved");
				// store id (PK) into HashMap refCodeId
				refCodeId.put(data.getString("Code"),id);
				preparedStatement.close();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		finally {
			// close Connection if it's initialized
			if(connection != null) {
				connection.commit();
				connection.close();
			}
			
		}
		System.out.println("Imported");
		return refCodeId;
	}
	
	
	/**
	 * Returns a two-element list. Index 0 maps attribute code to id and index 1 maps attribute
	 * name to id. The caller reads them in that order. The name map is needed because the DATA
	 * sheet lists facets by attribute name.
	 */
	private ArrayList< HashMap<String, Integer> > importAttrib(ResultDataSet data, HashMap<String, Integer> codeIdHierarchy) throws Exception{
		System.out.println("Importing ATTRB table");
		ArrayList< HashMap<String, Integer> > res = new ArrayList< HashMap<String, Integer>>();
		Connection connection = null;
		try {
			HashMap<String, Integer> refCodeId = new HashMap<String, Integer>();
			HashMap<String, Integer> refNameId = new HashMap<String, Integer>();
			Integer type =0;
			Integer id = 0;
			// variables to store values from data sets that must be converted explicitly
			String vFrom = null;
			String vTo = null;
			String lUpd = null;
			// sql command that set query
			String sql = null;

			connection = DriverManager.getConnection(FoodexBrowser.getDBStrUrl());
			while(data.next()){
				sql = "INSERT INTO APP.ATTRIB ( ATTRIB_CODE, ATTRIB_NAME , HIERARCHY_ID, ATTRIB_TYPE , VALID_FROM , VALID_TO , LAST_VERSION , LAST_UPDATE ) values (?, ?, ?, ?, ?, ?, ?, ? )";
				PreparedStatement preparedStatement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				preparedStatement.setString(1, data.getString("Code"));
				preparedStatement.setString(2, data.getString("name"));
				
				String hierCode = data.getString("hierarchy");
				// Every attribute must point to a hierarchy already imported, or the whole import
				// stops.
				if (!codeIdHierarchy.containsKey(hierCode))
					throw new Exception("ImportExcelXLSX.importAttrib codeIdHierarchy not contain hierCode");
				preparedStatement.setInt(3, codeIdHierarchy.get(hierCode));
				
				// Type "A" is stored as 3; any other type is stored as 0.
				type = (data.getString("type").equals("A")) ? 3 : 0;
				preparedStatement.setInt(4, type);
				
				vFrom = data.getString("validfrom");
				// insert null into database if we don't have a dateFrom
				if (vFrom == null || vFrom.equals(""))
					preparedStatement.setNull(5, Types.TIMESTAMP);
				else 
					preparedStatement.setTimestamp(5, getTimestampFromString(vFrom));
	
				vTo = data.getString("validto");
				// insert null into database if we don't have a dateTo
				if (vTo == null || vTo.equals(""))
					preparedStatement.setNull(6, Types.TIMESTAMP);
				else
					preparedStatement.setTimestamp(6, getTimestampFromString(vTo));
				
				preparedStatement.setString(7, data.getString("lastversion"));
	
				lUpd = data.getString("lastupdate");
				//set value or null if date is missing
				if (lUpd == null || lUpd.equals(""))
					preparedStatement.setNull(8, Types.TIMESTAMP);
				else
					preparedStatement.setTimestamp(8, getTimestampFromString(lUpd));

				preparedStatement.executeUpdate();
				ResultSet generatedKeys = preparedStatement.getGeneratedKeys();
	            if ( generatedKeys.next() ) 
	            	id = generatedKeys.getInt(1);
	            else 
	            	throw new Exception("id not retrieved");
				// store id (PK) into HashMap refCodeId and refNameId
				refCodeId.put(data.getString("Code"),id);
				refNameId.put(data.getString("name"),id);
				preparedStatement.close();
			} // end foreach row in data set
			System.out.println("Imported");
			res.add(refCodeId);
			res.add(refNameId);
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		finally {
			// close Connection if it's initialized
			if(connection != null) {
				connection.commit();
				connection.close();
			}
			
		}
		return res;
	}
	

	/**
	 * Two passes over the DATA sheet. The first inserts every term so that the second can resolve
	 * parent codes appearing anywhere in the sheet. Returns term code mapped to generated id.
	 */
	private HashMap<String, Integer> importTerm(ResultDataSet data, HashMap<String, Integer> codeIdCorex, HashMap<String,Integer> codeIdStateF, HashMap<String,Integer> codIdFlag) throws Exception {
		/*
	 	* import data sheet 
	 	* in addiction to table fields we need also the reference id of statef, corex and all the flagged 
	 	*/
		System.err.println("Importing DATA sheet");
		HashMap<String, Integer> refCodeId = new HashMap<String, Integer>();
		Connection connection = null;
		try {
			Integer id = 0;
			// variables to store values from data sets that must be converted explicitly
			String vFrom = null;
			String vTo = null;
			String lUpd = null;
			String parentCode = null;
			connection = DriverManager.getConnection(FoodexBrowser.getDBStrUrl());
			
			while(data.next()){
				PreparedStatement preparedStatement = 
						connection.prepareStatement(
								"INSERT INTO  APP.TERM ( TERM_CODE, TERM_NAME, COREXFLAG_ID, STATEFLAG_ID, TERM_NOTE, VALID_FROM , VALID_TO , LAST_VERSION , LAST_UPDATE ) values (?, ?, ?, ?, ?, ?, ?, ?, ? )", 
								Statement.RETURN_GENERATED_KEYS);
				preparedStatement.setString(1, data.getString("Code"));
				preparedStatement.setString(2, data.getString("name"));
				
				String code = data.getString("corex");
				// The corex and state flag codes must already exist, otherwise the import stops.
				if (!codeIdCorex.containsKey(code) )
					throw new Exception("ImportExcelXLSX.importAttrib codeIdCorex not contain hierCode");
				preparedStatement.setInt(3, codeIdCorex.get(code));				

				code = data.getString("statef"); 
				if (!codeIdStateF.containsKey(code))
					throw new Exception("ImportExcelXLSX.importAttrib codeIdStateF not contain hierCode");
				preparedStatement.setInt(4, codeIdStateF.get(code));
				
				preparedStatement.setString(5, data.getString("scopenotes"));
				
				vFrom = data.getString("validfrom");
				if (vFrom == null || vFrom.equals(""))
					preparedStatement.setNull(6, Types.TIMESTAMP);
				else 
					preparedStatement.setTimestamp(6, getTimestampFromString(vFrom));
	
				vTo = data.getString("validto");
				if (vTo == null || vTo.equals(""))
					preparedStatement.setNull(7, Types.TIMESTAMP);
				else
					preparedStatement.setTimestamp(7, getTimestampFromString(vTo));
				
				preparedStatement.setString(8, data.getString("lastversion"));
	
				lUpd = data.getString("lastupdate");
				if (lUpd == null || lUpd.equals(""))
					preparedStatement.setNull(9, Types.TIMESTAMP);
				else
					preparedStatement.setTimestamp(9, getTimestampFromString(lUpd));

				preparedStatement.executeUpdate();
				ResultSet generatedKeys = preparedStatement.getGeneratedKeys();
	            if ( generatedKeys.next() ) 
	            	id = generatedKeys.getInt(1);
	            else 
	            	throw new Exception("id not retrieved");
				// store id (PK) into refCodeId
				refCodeId.put(data.getString("Code"),id);
				preparedStatement.close();
			} // end foreach row in data set
			
			// Rewinds to the first data row for the second pass.
			data.initScan();		// restart from the first row
			
			while(data.next()){
				// Each hierarchy code is a column prefix: <code>ParentCode, <code>HierarchyCode
				// and <code>Flag. A term gets a PARENTTERM row only in hierarchies where its
				// parent cell is filled.
				for (String hier: _codIdHierarchies.keySet()) {		// for every hierarchy
					parentCode = data.getString(hier+"ParentCode");
					if ( parentCode != null && !parentCode.equals("")) {// if is present
						// code that retrieves and execute query
						PreparedStatement preparedStatement = 
								connection.prepareStatement(
										"INSERT INTO APP.PARENTTERM ( TERM_ID, PARENTTERM_ID , SORTING_CODE, SORTING_ID, HIERARCHY_ID, FLAG) values (?, ?, ?, ?, ?, ? )"
										);
						preparedStatement.setInt(1, refCodeId.get(data.getString("code")));
						// "0ROOT" marks a top-level term and is stored as parent id -1. An unknown
						// parent code is only reported on the error stream, and the term gets no row
						// in that hierarchy.
						if (parentCode.equals("0ROOT"))
							preparedStatement.setInt(2, -1);
						else  {
							if (refCodeId.containsKey(parentCode) )
								preparedStatement.setInt(2, refCodeId.get(parentCode));
							else {
								System.err.println("not contain: "+parentCode);
								preparedStatement.close();
								continue;
							}
						}
						preparedStatement.setString(3, data.getString(hier+"HierarchyCode"));
						Integer sortingId = retrieveSortingID(data.getString(hier+"HierarchyCode")); /* if the sorting code contains dots
																								* we take the last integer string 
																								* ex: A0BNE.P.6Z  we take a id  = 6
																								*/
						preparedStatement.setInt(4, sortingId );
						preparedStatement.setInt(5, _codIdHierarchies.get(hier));
						// The flag cell must hold a code from the applicability flag sheet.
						preparedStatement.setInt(6, codIdFlag.get(data.getString(hier+"Flag")));
						preparedStatement.executeUpdate();
						
						preparedStatement.close();
					} 
				} // end foreach hierarchy in mapHierarchy
			} // end processing data
			System.out.println("Imported");
		} catch(Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}finally {
			// close Connection if it's initialized
			if(connection != null) {
				connection.commit();
		        connection.close();
			}
 		}
		return refCodeId;
	} 
	
	/**
	 * The facetschema cell lists attribute names separated by '$'. A trailing '?' gives
	 * ZERO_OR_ONE, '*' gives ZERO_OR_MANY, '+' gives ONE_OR_MANY, and no suffix gives ONE. Returns
	 * attribute id mapped to TERMATTRIB id of the last row that declares it, which
	 * getTermAttribId takes where neither the term nor an ancestor declares the attribute.
	 */
	private HashMap<Integer, Integer> importTermAttrib(ResultDataSet data, HashMap<String, Integer> codIdTerm, HashMap<String, Integer> nameIdAttrib) throws Exception {
		System.out.println("Importing TERMATTRIB TABLE");
		HashMap<Integer, Integer> refAttribIdTermAttribId = new HashMap<Integer, Integer>();
		Connection connection = null;
		
		try {
			String[] arrayNames = null;
			Integer cardinality = null;
			Integer id = null;
			String cleanedName = null;
			
			connection = DriverManager.getConnection(FoodexBrowser.getDBStrUrl());
			data.initScan(); // for every row of excel document
			while(data.next()){
				arrayNames = data.getString("facetschema").split("\\$");
				for (int sn = 0; sn < arrayNames.length; sn++){	
					cardinality = TermAttribute.ONE;	// set by default to enumerated value
					cleanedName = arrayNames[sn].trim();
					// Names of two characters or fewer are skipped.
					if (cleanedName != null && cleanedName.length() > 2){	// check for not null or defect data
						if ( cleanedName.charAt(cleanedName.length() -1) == '?' ){		// the attribute is non mandatory
							cardinality = TermAttribute.ZERO_OR_ONE;
							cleanedName = cleanedName.substring(0, cleanedName.length() - 1); // removing the ? caracter
						}else if ( cleanedName.charAt(cleanedName.length() -1) == '+' ){	// the attribute can be multiple but not null
							cardinality = TermAttribute.ONE_OR_MANY;
							cleanedName = cleanedName.substring(0, cleanedName.length() - 1); // removing the + caracter
						}else if  ( cleanedName.charAt(cleanedName.length() -1) == '*' ){	// the attribute can be multiple
							cardinality = TermAttribute.ZERO_OR_MANY;
							cleanedName = cleanedName.substring(0, cleanedName.length() - 1); // removing the * caracter
						}
						
						PreparedStatement preparedStatement = 
								connection.prepareStatement(
										"INSERT INTO APP.TERMATTRIB ( TERM_ID, ATTRIB_ID, CARDINALITY) values (? ,? , ?)"
										, Statement.RETURN_GENERATED_KEYS);
						preparedStatement.clearParameters();			
						
						preparedStatement.setInt(1, codIdTerm.get(data.getString("code")));
						// The name, with its suffix removed, must match an attribute name from the
						// ATTRIB sheet.
						preparedStatement.setInt(2, nameIdAttrib.get(cleanedName));
						preparedStatement.setInt(3, cardinality);
						
						preparedStatement.executeUpdate();
						ResultSet generatedKeys = preparedStatement.getGeneratedKeys();
			            if ( generatedKeys.next() ) 
			            	id = generatedKeys.getInt(1);
			            else 
			            	throw new Exception("id not retrieved");
			            refAttribIdTermAttribId.put(nameIdAttrib.get(cleanedName), id);
			            preparedStatement.close();
					} // end if mandatory, multiple or void
				}
			}
		} catch(Exception e) {
				e.printStackTrace();
				throw new Exception(e);
		}finally {
			if(connection != null) {
				connection.commit();
				connection.close();
			}
		}    
		System.out.println("Imported");
		return refAttribIdTermAttribId;
	}
	
	/*
	 * we have to insert data of facetApplicability in data sheet
	 * That are relations between attributes and terms
	 */
	private void importTermAttribApplic(ResultDataSet data, HashMap<String, Integer> codIdTerm, HashMap<String, Integer> codIdAttrib, HashMap<Integer, Integer> attribIdTermAttribId) throws Exception {
		
		System.out.println("Importing TERMATTRIBAPPL TABLE");
		Connection connection = null;
		try {
			String[] arrayNames = null;
			Integer termAttributeId = null;
			Integer refTermId = null;
			String cleanedName = null;
			String facetApplicability = null;
			
			connection = DriverManager.getConnection(FoodexBrowser.getDBStrUrl());
			
			data.initScan();  // for every row of excel document
			while(data.next()){
				facetApplicability = data.getString("facetApplicability");
				// A cell shorter than 9 characters cannot hold even one entry.
				if ( facetApplicability != null && facetApplicability.length() >= 9){  // check for not null or defect data
					arrayNames = facetApplicability.split("\\$");
					for (int sn = 0; sn < arrayNames.length; sn++){	
						cleanedName = arrayNames[sn].trim();
						if (cleanedName != null && cleanedName.length() == 9 ){	// check for length 9 after trim
							termAttributeId = codIdAttrib.get(cleanedName.substring(0, 3));
							refTermId = codIdTerm.get(cleanedName.substring(4, cleanedName.length()));
							if ( termAttributeId != null && refTermId != null ) { // insert into database only if the code exists in our database
								PreparedStatement preparedStatement = 
										connection.prepareStatement(
												"INSERT INTO APP.TERMATTRIBAPPL ( TERMATTRIB_ID, TERM_ID, REF_TERM_ID) values (? ,? , ?)"
												);
								preparedStatement.clearParameters();
								
								// The TERMATTRIB id is the one the term declares or inherits.
								preparedStatement.setInt(1, getTermAttribId(connection, codIdTerm.get(data.getString("Code")), termAttributeId, attribIdTermAttribId));
								preparedStatement.setInt(2, codIdTerm.get(data.getString("Code")));
								preparedStatement.setInt(3, refTermId);
									
								preparedStatement.execute();
								preparedStatement.close();
							}
						}
					}
				}
			}
		} catch(Exception e) {
				e.printStackTrace();
				throw new Exception(e);
		}finally {
			if(connection != null) {
				connection.commit();
		        	connection.close();
			}
	 	}
	}

	/**
	 * Per term, writes up to four code aliases, the common and article names, and the implicit
	 * facets. The column names for codes and names come from the CONFIG sheet.
	 */
	private void importAliasTerm(ResultDataSet data, HashMap<String, Integer> codIdTerm, HashMap<String,Integer> codIdAttrib, HashMap<Integer,Integer> attribIdTermAttribId, HashMap<String,String> codNameCfg) throws Exception {
		System.out.println("Importing ALIASTERM TABLE");
		Connection connection = null;
		try {
			data.initScan();  // for every row of excel document
			Integer termId = 0, codeType = 0;
			String[] names = null;
			String code = null, val=null;
		
			connection = DriverManager.getConnection(FoodexBrowser.getDBStrUrl());
			
			while(data.next()){
				termId = codIdTerm.get(data.getString("Code"));
				codeType = 0;
				for (int i = 0; i < 4; i++){
					// take value that is name of columns from codNameCfg
					val = codNameCfg.get("code" + (i+1));
					// The code column names are upper-cased before lookup; the name columns below
					// are used as stored in CONFIG.
					val = val.toUpperCase();		// converting to upper case for call the proper column of excel sheet
					codeType = getCodeType(i+1);
					
					code = data.getString(val);
					if (code != null && !code.equals("")) {
						// if it's present insert into database
						saveAlias(connection, termId, code, "", codeType, NameProperty.NameClass.CODE._nameClass, 0, 0);
					}
				}
			
				// Several names in one cell are separated by '$', and each becomes its own alias
				// row.
				int[] name_type = {NameProperty.NameType.SCIENTIFIC._nameType, NameProperty.NameType.COMMON._nameType};
				for (int i = 0; i < 2; i++){
					// take value that is name of columns from codNameCfg
					val = codNameCfg.get("Names" + (i+1));
					code = data.getString(val);
					if (code != null && !code.equals("")) {
						// if it's present insert into database
						if (code.contains("$")) {
							names = code.split("\\$");
							for (String n: names)
								saveAlias(connection, termId, "", n, name_type[i], NameProperty.NameClass.NAME._nameClass, 0, 0);
						}
						else { 
							saveAlias(connection, termId, "", code, name_type[i], NameProperty.NameClass.NAME._nameClass, 0, 0);
						}
					}
				}	// end for insert common and article name
				
				code = data.getString("implicitfacets");
				if (code != null && !code.equals("")) {
					// Implicit facets are '$'-separated entries of the form <attribute code>.<term
					// code>. Each becomes a FACET alias linking the TERMATTRIB of that attribute
					// that the term declares or inherits to the referenced term.
					names = code.split("\\$");
					for (String n: names) { 
						String[] attrCode = n.split("\\.");
						// class FACET, term attribute id from the attribute code, reference term id from the term code
						saveAlias(connection, termId, "", "", NameProperty.NameType.FACET._nameType, NameProperty.NameClass.FACET._nameClass, getTermAttribId(connection, termId, codIdAttrib.get(attrCode[0]), attribIdTermAttribId), codIdTerm.get(attrCode[1]));						
					}
				}
			}
		} catch(Exception e) {
				e.printStackTrace();
				throw new Exception(e);
		}finally {
			if(connection != null) {
				connection.commit();
		        	connection.close();
			}
	 	}
	}
	
	/**
	 * The TERMATTRIB id of the attribute declared by the term or, where it does not declare it, by
	 * its nearest ancestor in the default hierarchy, the one Term.getAllTermAttributes inherits.
	 * Where none declares it, the id importTermAttrib mapped to the attribute.
	 */
	private Integer getTermAttribId(Connection connection, Integer termId, Integer attribId, HashMap<Integer, Integer> attribIdTermAttribId) throws SQLException {
		PreparedStatement preparedStatement = connection.prepareStatement(
				"SELECT TERMATTRIB_ID FROM APP.TERMATTRIB WHERE TERM_ID = ? AND ATTRIB_ID = ? ORDER BY TERMATTRIB_ID DESC");
		preparedStatement.setInt(1, termId);
		preparedStatement.setInt(2, attribId);
		ResultSet rs = preparedStatement.executeQuery();
		Integer id = rs.next() ? rs.getInt(1) : null;
		preparedStatement.close();
		if (id != null)
			return id;
		preparedStatement = connection.prepareStatement(
				"SELECT PARENTTERM_ID FROM APP.PARENTTERM WHERE TERM_ID = ? AND HIERARCHY_ID IN (SELECT HIERARCHY_ID FROM APP.HIERARCHY WHERE DEF = 1)");
		preparedStatement.setInt(1, termId);
		rs = preparedStatement.executeQuery();
		Integer parentId = rs.next() ? rs.getInt(1) : -1;
		preparedStatement.close();
		return parentId == -1 ? attribIdTermAttribId.get(attribId) : getTermAttribId(connection, parentId, attribId, attribIdTermAttribId);
	}

	/**
	 * Maps the position of a config code column (1 to 4) to the alias type stored for it: 1 to
	 * FOODEX1, 2 to MATRIX, 3 to GEMS, 4 to LANGUAL. Any other value gives 0.
	 */
	private Integer getCodeType(Integer val) {
		int type = 0;
		if (val == 1)
			type = NameProperty.NameType.FOODEX1._nameType;
		else if (val == 2)
			type = NameProperty.NameType.MATRIX._nameType;
		else if (val == 3)
			type = NameProperty.NameType.GEMS._nameType;
		else if (val == 4)
			type = NameProperty.NameType.LANGUAL._nameType;
		return type;
	}

	/**
	 * Empty or null code and name are stored as SQL NULL. The TERMATTRIB and reference ids are
	 * written only for type FACET and are NULL for every other type.
	 */
	private void saveAlias(Connection connection, int termId, String code, String name, int type, int classId, int tAttId, int refId) throws SQLException {
		PreparedStatement preparedstatement =
			connection.prepareStatement(
				"INSERT INTO APP.ALIASTERM ( TERM_ID, ALIASTERM_CODE, ALIASTERM_NAME, ALIASTERM_TYPE_ID,  ALIASTERM_CLASS_ID, ALIASTERM_TERMATTRIB_ID,  ALIASTERM_REF_ID) values (?, ?, ?, ?, ?, ?, ?)"
			);
		preparedstatement.setInt(1, termId);
		if (code != null && !code.equals("") ) 
			preparedstatement.setString(2, code);
		else
			preparedstatement.setNull(2, Types.VARCHAR);
		if (name != null && !name.equals(""))
			preparedstatement.setString(3, name);
		else
			preparedstatement.setNull(3, Types.VARCHAR);
		preparedstatement.setInt(4, type);
		preparedstatement.setInt(5, classId);
		if (type == NameProperty.NameType.FACET._nameType) {
			preparedstatement.setInt(6, tAttId);
			preparedstatement.setInt(7, refId);
		}else {
			preparedstatement.setNull(6, Types.INTEGER);
			preparedstatement.setNull(7, Types.INTEGER);
		}
		preparedstatement.execute();
		preparedstatement.close();
	}
	
	/**
	 * Keeps the text after the last dot, drops every 'Z' and parses the rest as an integer.
	 * Example: "A0BNE.P.6Z" gives "6Z", then "6", then 6. Non-numeric input is rethrown as a
	 * checked Exception.
	 */
	private Integer retrieveSortingID(String string) throws Exception {
		String[] ss = null;
		if (string.contains(".")) {
			// split string by ., take last
			ss = string.split("\\.");
			string = ss[ss.length-1];
		}
		// take integer
		if (string.contains("Z"))
			string = string.replace("Z", "");
		Integer res = 0;
		try {
			res = Integer.valueOf(string);
		} catch (NumberFormatException e) {
			throw new Exception(e);
		}
		return res;
	}

	/**
	 * Tables are emptied children first. A table whose rows hold ids of another table is cleared
	 * before that table. Keep this order in step with the tables the import fills.
	 */
	private void deleteDatabase(Connection con) throws SQLException{
		System.err.println("Deleting the database");
		Statement stmt = con.createStatement();
		// order of statement executed code for insert new data into AppSchema 
		stmt.execute("DELETE FROM APP.ALIASTERM");
		stmt.execute("DELETE FROM APP.TERMATTRIBAPPL");
		stmt.execute("DELETE FROM APP.TERMATTRIB");
		stmt.execute("DELETE FROM APP.ATTRIB");
		stmt.execute("DELETE FROM APP.PARENTTERM");
		stmt.execute("DELETE FROM APP.HIERARCHY");
		stmt.execute("DELETE FROM APP.TERM");
		stmt.execute("DELETE FROM APP.FLAG");
		stmt.execute("DELETE FROM APP.STATEFLAG");
		stmt.execute("DELETE FROM APP.COREXFLAG");
		stmt.execute("DELETE FROM APP.CONFIG");
		
		stmt.close();
		con.close();
		System.err.println("Deleted");
	}
	
	
	/**
	 * Date-only strings (10 characters or fewer) get a time of one second past midnight, then only
	 * at most the first 19 characters are kept. Example: "2015-03-01" becomes "2015-03-01 00:00:01",
	 * and "2015-03-01 00:00:01.0" loses its fraction. A parse failure is rethrown as a checked
	 * Exception.
	 */
	private Timestamp getTimestampFromString(String stringDate) throws Exception {
		if(stringDate.length() <= 10)
			stringDate += " 00:00:01"; // date only: add a time of 1 second
		stringDate = stringDate.substring(0, Math.min(19, stringDate.length()));
		Timestamp res = null;
		try {
		res = Timestamp.valueOf(stringDate);
		}catch(IllegalArgumentException e) {
			throw new Exception(e);
		}
		return res;
	}
	
	
}
