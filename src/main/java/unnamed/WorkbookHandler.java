/*
 * SAX handler that records the "r:id" attribute of each sheet element whose name matches one of
 * seven fixed names, ignoring case. A caller runs a SAX parse with it, then reads the ids through
 * the getters; each stays null until its sheet is seen.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WorkbookHandler extends DefaultHandler
{

    /**
     * Each field holds one matching sheet's id; a later sheet with the same name overwrites it.
     */
    private String CONFIG = null;
    private String ATTRIB = null;
    private String STATEFLAG = null;
    private String COREXFLAG = null;
    private String APPLICABILITYFLAG = null;
    private String HIERARCHIES = null;
    private String DATA = null;

    @Override
    public void startElement(
        String uri
        , String localName
        , String name
        , Attributes attributes) throws SAXException
    {
        // This compares the qualified name, so a prefixed tag such as "x:sheet" is not matched.
        if (name.equals("sheet"))
        {
            String nameSheet = attributes.getValue("name");
            // Upper-casing lets "Config" and "config" both match CONFIG; a sheet without a name
            // attribute throws NullPointerException here.
            nameSheet = nameSheet.toUpperCase();

            if (nameSheet.equals("CONFIG"))
            {
                // The attribute is looked up by its qualified name, so it must carry the "r"
                // prefix.
                CONFIG = attributes.getValue("r:id");
            }
            else if (nameSheet.equals("ATTRIB"))
            {
                ATTRIB = attributes.getValue("r:id");
            }
            else if (nameSheet.equals("STATEFLAG"))
            {
                STATEFLAG = attributes.getValue("r:id");
            }
            else if (nameSheet.equals("COREXFLAG"))
            {
                COREXFLAG = attributes.getValue("r:id");
            }
            else if (nameSheet.equals("APPLICABILITYFLAG"))
            {
                APPLICABILITYFLAG = attributes.getValue("r:id");
            }
            else if (nameSheet.equals("HIERARCHIES"))
            {
                HIERARCHIES = attributes.getValue("r:id");
            }
            else if (nameSheet.equals("DATA"))
            {
                DATA = attributes.getValue("r:id");
            }
        }
    }

    public String getCONFIG()
    {
        return CONFIG;
    }

    public String getATTRIB()
    {
        return ATTRIB;
    }

    public String getSTATEFLAG()
    {
        return STATEFLAG;
    }

    public String getCOREXFLAG()
    {
        return COREXFLAG;
    }

    public String getAPPLICABILITYFLAG()
    {
        return APPLICABILITYFLAG;
    }

    public String getHIERARCHIES()
    {
        return HIERARCHIES;
    }

    public String getDATA()
    {
        return DATA;
    }

}
