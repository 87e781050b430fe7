/*
 * Holds an id, code, name, numeric type, default flag and sorting position for one property and
 * serves as the ITerm used by the option tables, the editor and the sorter. The no-argument
 * constructor sets id to -1, which SimplePropertyEditingSupport treats as the one state in which
 * the code can be edited. The three-argument constructor leaves type at 0, default at false and
 * sortingId at 0. SimplePropertyEditingSupport maps type values 1 and 2 to combo indexes 0 and 1.
 */
package unnamed;

public class SimpleProperty implements ITerm
{
   private int _id;
   private String _code;
   private String _name;
   private int _type;
   private boolean _default;
   private int _sortingId;
   
   public SimpleProperty()
   {
       _id = -1;
       _default = false;
       _sortingId = 0;
   }
   
   public SimpleProperty(int id,String code,String name)
   {
       _id = id;
	   _code = code;
	   _name = name;
   }
   
   public void setId(int id)
   {
      _id = id;
   }
   
   public void setCode(String code)
   {
       _code = code;
   }
   
   @Override
   public void setName(String name)
   {
       _name = name;
   }
   
   public void setType(int type)
   {
       _type = type;
   }
   
   public void setDefault(boolean defaultValue)
   {
       _default = defaultValue;
   }
   
   public int getId()
   {
       return _id;
   }
   
   public String getCode()
   {
       return _code;
   }
   
   @Override
   public String getName()
   {
       return _name;
   }
   
   public int getType()
   {
       return _type;
   }
   
   public boolean getDefault()
   {
       return _default;
   }
   
   public void setSortingId(int sortingId)
   {
       _sortingId = sortingId;
   }
   
   public int getSortingId()
   {
	   return _sortingId;
   }
   
}
