/*
 * Holds a table as hash maps: the first maps upper-cased column names to keys, and each later one
 * maps keys to cell values. Rows come either from pipe-separated strings or cell by cell through
 * setElem and setRow. Reading calls initScan, which points at the header, then next for each data
 * row, while getString resolves a name through the header before reading the current row.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Result set made of key-value rows.
 *        
 * Structure of storing:
 * 
 * 	_data 	|NAME1 -> key1  |NAME2 -> key2 |     (header row)
 * 		 	|key1 -> value1 |key2 -> value2|     (data rows)
 * 
 * */

public class ResultDataSet {

/* header row at index 0, data rows after it */
 ArrayList<HashMap<String, String>> _data;   
 HashMap<String, String> _currentRow;
 Integer				 _currPos=0;
  
 
 public ResultDataSet(){
	 _data=new ArrayList<HashMap<String, String>>();
	 _currentRow=new HashMap<String, String>();	 
 }
 public ResultDataSet(ArrayList<ArrayList<String>>data){
	 initData(data);
 }
 public void setData(ArrayList<ArrayList<String>>data){
	 initData(data);
 }
 /**
  * Header cells read "NAME|key" and data cells read "value|key", and a cell with no pipe fails on
  * x[1]. For the header "ID|C1" and the data "42|C1", the rows become {ID=C1} and {C1=42}.
  */
 private void initData(ArrayList<ArrayList<String>>data){
	 Integer rowNumber=0;
	 _data=new ArrayList<HashMap<String, String>>();
	 for(ArrayList<String> row:data){
		rowNumber++;
		HashMap<String, String> rowData=new HashMap<String, String>();
		for(String cell: row){
			String[]x=cell.split("\\|");
			if(rowNumber==1){
				rowData.put(x[0].toUpperCase(), x[1]);
			}
			else rowData.put(x[1], x[0]);
		}
		_data.add(rowData);
	 }
 }
 
 public void initScan(){		
	_currentRow =_data.get(0);
	_currPos=0;	
 }
 /**
  * Position 0 is the header, so the first call moves to the first data row.
  */
 public boolean next(){
	 if(_currPos+1<_data.size()){
		 _currPos++;
		_currentRow=_data.get(_currPos);
		return true;
	 }else
	 return false;
 }
  public boolean hasNext(){
		 if(_currPos<_data.size())return true;
		 else return false;
  }
 
 /**
  * A missing name or cell gives "" rather than null.
  */
 public String getString(final String name) {
	 String value = _data.get(0).get(name.toUpperCase());
	 if ( value == null )
		 value = "";
	 else {
		 value = _currentRow.get(value.toUpperCase());
		 if ( value == null )
			 value = "";
	 }
	 return value;
 }
 
 public void close(){
	 _data.clear();
	 _currentRow.clear();
	 _currPos=0;
 }

 public void setHeader(String key,String value){
	 _data.get(0).put(key.trim(),value.trim());
 }
 public void setElem(String key,String value){
	 _currentRow.put(key,value);
 }
 /**
  * On an empty set, the first row stored becomes the header.
  */
 public void setRow(){
	 _data.add(_currentRow);
	 _currentRow=new HashMap<String, String>();
 }
 public String size(){
	 return Integer.toString(_data.size());
 }
 
 public HashMap<String, String> getData(Integer i){		 
	 return _data.get(i);
 }
 
 public HashMap<String, String> getHeader(){		 
	 return _data.get(0);
 }
 
 
 private String get(final String name ){
	 return _data.get(1).get(name );
 }
 
 public boolean contains( final String name){
	 return _currentRow.containsKey(_data.get(0).get(name.toUpperCase()));	 
 }
}
