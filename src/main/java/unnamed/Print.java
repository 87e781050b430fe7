package unnamed;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * internal class
 * Support class for printing functionalities
 */
public class Print
{
	// Elements needed to manage and access the output file
	private String _fileName;

	// A reference to an object which will provide the necessary
	// printing mechanisms
	private PrintProviderAdapter _printProvider = null;
		
	// The list of selected hierarchies (from the application) that
	// the user wants to print
	private ArrayList<SimpleProperty> _selectedHierarchies;
	
	//Whether to add statistical informations
	
	private boolean _addStatistics = false;
	
	/**
	 * Class to manage hierarchy statistics
	 */
	public class HierarchyStatistics
	{
		/**
		 * Term count for one depth; gathering counts the first-level nodes as level 1.
		 */
		public int level;
		public int numberOfTerms;
		
		public HierarchyStatistics(int level)
		{
			this.level = level;
			this.numberOfTerms = 0;
		}
	}
	
	/**
	 * sets the list of hierarchies to be printed
	 * @param selectedHierarchies list of hierarchies to be printed
	 */
	public void setSelectedHierarchies(ArrayList<SimpleProperty> selectedHierarchies){
		_selectedHierarchies = selectedHierarchies;
	}
	
	public void setAddStatistics(boolean addStatistics)
	{
		_addStatistics = addStatistics;
	}
	
	/**
	* The constructor, instantiates a new 'print' object
	* @param fileName Output file name where the output will be written
	* @param printProvider An instance of a print provider, that is a class that provides printing
	* services
	 */ 
	 public Print(String fileName, PrintProviderAdapter printProvider)
	 {
		 // setSelectedHierarchies must be called before print(), which reads the list
		 // unconditionally.
		 _fileName = fileName;
		 _printProvider = printProvider;
	 }
	
	 /**
	  * Private recursive method, print informations regarding the terms
	  * @param level the hierarchical depth of the nodes to be processed
	  * @param hierarchy the reference hierarchy
	  * @param out the buffered writer representing the output file
	  * @throws IOException
	  */
	 private void printHierarchy(int level, SimpleProperty hierarchy, BufferedWriter out) throws IOException
	 {
		 //update the level
		 ++level;
		 
		 // Retrieve the set of starting (first level) of nodes (ie: terms)
		 ArrayList<Term> terms = foodexDAO.getFirstLevelNodes(hierarchy); 

		 //Print the terms header
		 String termHeader = _printProvider.printTermsHeader(level, hierarchy);
		 		
		 // The header and footer wrap the terms of one hierarchy even when it has no first-level
		 // terms.
		 if(termHeader != null && termHeader.length() > 0)
			 out.write(termHeader);
		 
		 for(int i = 0; i < terms.size(); ++i)
		 {
			 //Print the term
			 String termOut = _printProvider.printTerm(level, terms.get(i), hierarchy);
			 
			 //Write it if something is displayed
			 if(termOut != null && termOut.length() > 0)
				 out.write(termOut);
			 
			 //Go on printing the children
			 printChildren(level, hierarchy, terms.get(i), out);
		 }
		 
		//Print the terms footer
	 	String termFooter = _printProvider.printTermsFooter(level, hierarchy);
	 	
	 	if(termFooter != null && termFooter.length() > 0)
	 		out.write(termFooter);
	 }

	 /**
	  * Print all children of a given term, according to the given hierarchical level
	  * @param level the hierarchical level to be observed
	  * @param hierarchy the reference hierarchy
	  * @param term the term whose children are to be printed
	  * @param out the output buffered writer
	  * @throws IOException
	  */
	 private void printChildren(int level, SimpleProperty hierarchy, Term term, BufferedWriter out) throws IOException {
		 //update the level
		 ++level;
		 		 
		 //Retrieve the children and print them
		 ArrayList<Term> terms = foodexDAO.getChildren(term, hierarchy);
		 
		 // A null child list ends the recursion, so recursion depth follows the hierarchy depth.
		 if(terms != null){
			 for(int i = 0; i < terms.size(); ++i)
			 {
				 //Print the term
				 String termOut = _printProvider.printTerm(level, terms.get(i), hierarchy);
				 
				 //Write it if something is displayed
				 if(termOut != null && termOut.length() > 0)
					 out.write(termOut);				 

				 //Go on printing the children
				 printChildren(level, hierarchy, terms.get(i), out);
			 }
		 }
	 }
	 
	/**
	 * Prints the content of the selected hierarchies to the output file
	 * @exception IOException Thrown if there is problem while writing the file
	 */
	 public void print() throws IOException
	 {
		 // The file is created or truncated here and flushed only by the close at the end, which
		 // runs even when writing fails.
		 FileWriter file = new FileWriter(_fileName);
		 
		 //Buffered writer, used to stream the output text
		 BufferedWriter out = new BufferedWriter(file);
		 try {
		 
		 //Actual displaying level
		 int level = 1;
		 
		 //Text holder
		 String h;
		  
		 //Print the header
		 h = _printProvider.printHeader();
		 // Each provider section is written only when it returns non-empty text, so null or ""
		 // skips that section.
		 if(h != null && h.length() > 0)
			 out.write(h);
		 
		 //Go through the loaded hierarchies
		 for (int i = 0; i < foodexDAO.Hierarchies.size(); i++) {
			 // Hierarchies come out in loaded order, not selection order; selection is tested with
			 // contains, that is with equals.
			 SimpleProperty sp = foodexDAO.Hierarchies.get(i);
			
			 //print the hierarchy only if it is selected
			 if (_selectedHierarchies.contains(sp))
			 {
				h = _printProvider.printHierarchyHeader(level, sp);
				if(h != null && h.length() > 0)
					out.write(h);						 
				 
				h = _printProvider.printHierarchyBody(level, sp);
				if(h != null && h.length() > 0)
					out.write(h);
								
			  	//Compute and display statistics
				if(_addStatistics)
				{
				  	ArrayList<HierarchyStatistics> statistics = new ArrayList<HierarchyStatistics>();
				  	// Statistics are printed before the terms and count first-level nodes as level
				  	// 1, while printHierarchy prints them at level 2.
				  	gatherStatisticOnHierarchy(level, sp, null, statistics);
				  	printStatisticsOnHierarchy(statistics, out);
				}
																				 						
			  	// printHierarchy raises the level on entry, so first-level terms print at level 2,
			  	// their children at 3, and so on.
			  	printHierarchy(level, sp, out);														     
			  	
			  	h = _printProvider.printHierarchyFooter(level, sp);
			  	if(h != null && h.length() > 0)
			  		out.write(h);			  	
			 }
		}
		
		//Print the footer
		h = _printProvider.printFooter();
		if(h != null && h.length() > 0)
			out.write(h);
				
		 } finally {
		//Close the file
		out.close();
		 }
	 }
	 
	 /**
	  * Find-or-create by level. Depth-first gathering creates level n before any deeper level, so
	  * the list stays in ascending level order.
	  */
	 private HierarchyStatistics getLevelStatistics(ArrayList<HierarchyStatistics> hs, int level) {
		Iterator<HierarchyStatistics> i = hs.iterator();
		HierarchyStatistics found = null;

		while (i.hasNext()) {
			HierarchyStatistics s = i.next();
			if (s.level == level) {
				found = s;
				break;
			}
		}
		if (found == null) {
			found = new HierarchyStatistics(level);
			hs.add(found);
		}
		return found;
	}	
	
	/**
	 * Gather all statistics relative to a hierarchy level
	 * @param level the actual hierarchical level
	 * @param sp the reference hierarchy
	 * @param term the term whose children are to be counted and added to the statistical container
	 * @param statistics the statistics container
	 */
	private void gatherStatisticOnHierarchy(int level, SimpleProperty sp, Term term, ArrayList<HierarchyStatistics> statistics) {
		 // Retrieve the set of starting (first level) of nodes (ie: terms)
		 ArrayList<Term> children = null;
	 
		 // A null term means start from the hierarchy's first-level nodes.
		 if(term != null)
			 children = foodexDAO.getChildren(term, sp);
		 else
			 children = foodexDAO.getFirstLevelNodes(sp); 		 		 			 			 			 			 		 			 			 
		 
		 // A null child list adds nothing, but an empty list still creates a level row with zero
		 // terms.
		 if(children != null) {
			//Update the level statistics on the correct statistical object for this hierarchical level
			getLevelStatistics(statistics, level).numberOfTerms = getLevelStatistics(statistics, level).numberOfTerms + children.size();
		
			Iterator<Term> i = children.iterator();
		
			while(i.hasNext()) 
				gatherStatisticOnHierarchy(level + 1, sp, i.next(), statistics);
		} 
	}
	 
	 /**
	  * Print all statistical informations to the text stream
	  * @param statistics the statistical container
	  * @param out the text stream representing the output file
	  * @throws IOException
	  */
	 private void printStatisticsOnHierarchy(ArrayList<HierarchyStatistics> statistics, BufferedWriter out)
	 throws IOException
	 {
		 String statisticsHeader = _printProvider.printStatisticsHeader();

		 if(statisticsHeader != null && statisticsHeader.length() > 0)
			 out.write(statisticsHeader);
		 
		 int sum = 0;
		 
		 Iterator<HierarchyStatistics> i = statistics.iterator();
		 
		 while(i.hasNext()) {
			 HierarchyStatistics s = i.next();
			 String statisticsBody = _printProvider.printStatisticsBody(String.valueOf(s.level), String.valueOf(s.numberOfTerms));
			 		 
			 if(statisticsBody != null && statisticsBody.length() > 0)
				 out.write(statisticsBody);
			 
			 // Total sums all levels; with 3 first-level terms each having 2 children the rows
			 // read 1:3, 2:6 and Total 9.
			 sum += s.numberOfTerms;
		 }		 		 		 		
		 
		 String statisticsBody = _printProvider.printStatisticsBody("Total", String.valueOf(sum));
		 
		 if(statisticsBody != null && statisticsBody.length() > 0)
			 out.write(statisticsBody);
		 
		 String statisticsFooter = _printProvider.printStatisticsFooter();
		 
		 if(statisticsFooter != null && statisticsFooter.length() > 0)
			 out.write(statisticsFooter);
	 } 
}
