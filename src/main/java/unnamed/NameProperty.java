package unnamed;

/**
 * One code or name row of a term; its type and class decide which fields matter and how it is
 * shown.
 */
public class NameProperty
{
    /**
     * Value of the intermediate table ID column
     */
    int _Id;
    /**
     * Value of the code column
     */
    String _Code;
    /**
     * Value of the name column
     */
    String _Name;
    /**
     * Name type
     */
    NameType _Type;
    /**
     * Name class
     */
    NameClass _Class;
    /**
     * If the name is an implicit facet this is the coded attribute
     */
    TermAttribute _termAttribute;
    /**
     * If the name is an implicit facet this is the reference term to which all codes are attached
     */
    Term _refTerm;

    /**
     * The enumeration of possible name type constants
     */
    public enum NameType
    {
        /**
         * Values 0–3 are code systems, 16–17 name kinds and 32 facets; setNameType(int) and
         * toString must list the same numbers.
         */
        GEMS(0), MATRIX(1), FOODEX1(2), LANGUAL(3), SCIENTIFIC(16), COMMON(17), FACET(32);

        private NameType(int nameType)
        {
            _nameType = nameType;
        }

        /**
         * The integer value of possible name
         */
        int _nameType;

        @Override
        public String toString()
        {
            String temp = "Error";

            // Display names are looked up from the configuration on every call; a value with no
            // case yields "Error".
            switch (_nameType)
            {
                case 0:
                    temp = foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "code3").getName();
                    break;
                case 1:
                    temp = foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "code2").getName();
                    break;
                case 2:
                    temp = foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "code1").getName();
                    break;
                case 3:
                    temp = foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "code4").getName();
                    break;
                case 16:
                    temp = foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "Names1").getName();
                    break;
                case 17:
                    temp = foodexDAO.getSimplePropertyFromCode(foodexDAO.Config, "Names2").getName();
                    break;
                case 32:
                    temp = "FACET";
                    break;
            }

            return temp;
        }
    }

    ;

    /**
     * Possible class constants for names in the GUI
     */
    public enum NameClass
    {
        /**
         * Values match the cases of setNameClass(int): 0x10 is 16 and 0x20 is 32.
         */
        CODE(0x00), NAME(0x10), FACET(0x20);

        private NameClass(int nameClass)
        {
            _nameClass = nameClass;
        }

        /**
         * Enum constants are shared singletons, so this changes the value seen by every holder of
         * the constant.
         */
        void setInt(int i)
        {
            _nameClass = i;
        }

        /**
         * the integer value of name class
         */
        int _nameClass;
    }

    ;

    /**
     * Sets the ID
     *
     * @param Id the new value to be set
     */
    public void setId(int Id)
    {
        _Id = Id;
    }

    /**
     * Sets the code
     *
     * @param Code the new code value
     */
    public void setCode(String Code)
    {
        _Code = Code;
    }

    /**
     * Sets the Name
     *
     * @param Name the new Name to be set
     */
    public void setName(String Name)
    {
        _Name = Name;
    }

    /**
     * Sets the Name Type
     *
     * @param type the new type to be set
     */
    public void setNameType(NameType type)
    {
        _Type = type;
    }

    /**
     * Sets the nametype from the int representation
     *
     * @param type
     */
    public void setNameType(int type)
    {
        // An integer with no case leaves the current type unchanged, which may still be null.
        switch (type)
        {
            case 0:
                _Type = NameType.GEMS;
                break;
            case 1:
                _Type = NameType.MATRIX;
                break;
            case 2:
                _Type = NameType.FOODEX1;
                break;
            case 3:
                _Type = NameType.LANGUAL;
                break;
            case 16:
                _Type = NameType.SCIENTIFIC;
                break;
            case 17:
                _Type = NameType.COMMON;
                break;
            case 32:
                _Type = NameType.FACET;
                break;
        }
    }

    /**
     * Sets the name class
     *
     * @param clss the new name class
     */
    public void setNameClass(NameClass clss)
    {
        _Class = clss;
    }

    public void setNameClass(int clss)
    {
        // Unknown integers leave the current class unchanged.
        switch (clss)
        {
            case 0:
                _Class = NameClass.CODE;
                break;
            case 16:
                _Class = NameClass.NAME;
                break;
            case 32:
                _Class = NameClass.FACET;
                break;
        }
    }

    /**
     * return the ID
     *
     * @return ID value of the name property entry
     */
    public int getId()
    {
        return _Id;
    }

    /**
     * Name's code
     *
     * @return code
     */
    public String getCode()
    {
        return _Code;
    }

    /**
     * Returns the name
     *
     * @return name
     */
    public String getName()
    {
        return _Name;
    }

    /**
     * Returns the name type
     *
     * @return Name type
     */
    public NameType getNameType()
    {
        return _Type;
    }

    /**
     * Returns the class associated with the name
     *
     * @return the name class
     */
    public NameClass getNameClass()
    {
        return _Class;
    }

    /**
     * Gets the implicit facet term/attribute associated to the name property
     *
     * @return the term attribute
     */
    public TermAttribute getTermAttribute()
    {
        // Facet links are exposed only for FACET-class names; other classes read null whatever the
        // field holds.
        if (_Class == NameClass.FACET)
        {
            return _termAttribute;
        }
        else
        {
            return null;
        }
    }

    /**
     * Gets the reference term associated to the attribute
     *
     * @return reference term of implicit facet
     */
    public Term getRefTerm()
    {
        if (_Class == NameClass.FACET)
        {
            return _refTerm;
        }
        else
        {
            return null;
        }

    }

    /**
     * Sets the implicit facet term attribute associated to the name property
     *
     * @param termAttribute
     */
    public void setTermAttribute(TermAttribute termAttribute)
    {
        // Ignored unless the class is already FACET, so set the class before the facet links.
        if (_Class == NameClass.FACET)
        {
            _termAttribute = termAttribute;
        }
    }

    /**
     * Sets the reference term
     *
     * @param refTerm
     */
    public void setRefTerm(Term refTerm)
    {
        // Same rule as setTermAttribute: a no-op until the class is FACET.
        if (_Class == NameClass.FACET)
        {
            _refTerm = refTerm;
        }
    }
}
