/*
 * SAX handler that reads a version-information document into one UpdateData. A start tag for
 * content, legal, update, sponsor or inmarket selects the section by setting one flag and clearing
 * the others. Later leaf elements such as ver or url are routed by that flag to the matching
 * setter. Element text collects in a shared builder that is cleared at every start tag, so each
 * end tag sees only the text since the latest start. verinfo must open the document because it
 * creates both the builder and the result, and getUpdateData returns null until that element has
 * been seen.
 */
package com.beltenex.allergylib.webservices.handlers;

import com.beltenex.allergylib.webservices.beans.UpdateData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VerXmlParser extends DefaultHandler
{

    private final static String TAG = "BelteNexAllergy:VerXmlParser";

    private UpdateData uD = null;
    private StringBuilder builder;
    /**
     * Section flags: a section's start tag sets exactly one of these five and clears the rest, and
     * no end tag resets them.
     */
    private boolean isContent = false;
    private boolean isLegal = false;
    private boolean isUpdate = false;
    private boolean isSponsor = false;
    private boolean isInMarket = false;
    private boolean isInInMarketMessages = false;
    @SuppressWarnings("unused")
    private String lastLink;
    @SuppressWarnings("unused")
    private String lastText;

    public VerXmlParser()
    {
        super();
    }

    /************************************************************************************
     *
     * Methods override from DefaultHandler class
     *
     * @param ch
     * @param start
     * @param length
     * @throws org.xml.sax.SAXException
     *
     ************************************************************************************/
    @Override
    public void characters(char ch[], int start, int length)
            throws SAXException
    {
        super.characters(ch, start, length);
        // Text for one element may arrive in several chunks, so it is appended rather than
        // assigned.
        builder.append(ch, start, length);
    }

    /************************************************************************************
     *
     * Methods override from DefaultHandler class
     *
     * @param namespaceURI
     * @param localName
     * @param qName
     * @param attrs
     * @throws org.xml.sax.SAXException
     *
     ************************************************************************************/
    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes attrs)
            throws SAXException
    {
        // Element names are compared case-insensitively, except inmarket, which must match
        // exactly.
        if (localName.equalsIgnoreCase("verinfo"))
        {
            builder = new StringBuilder();
            uD = new UpdateData();
        }
        else if (localName.equalsIgnoreCase("content"))
        {
            isContent = true;
            isLegal = false;
            isUpdate = false;
            isSponsor = false;
            isInMarket = false;
        }
        else if (localName.equalsIgnoreCase("legal"))
        {
            isContent = false;
            isLegal = true;
            isUpdate = false;
            isSponsor = false;
            isInMarket = false;
        }
        else if (localName.equalsIgnoreCase("update"))
        {
            isContent = false;
            isLegal = false;
            isUpdate = true;
            isSponsor = false;
            isInMarket = false;
        }
        else if (localName.equalsIgnoreCase("sponsor"))
        {
            isContent = false;
            isLegal = false;
            isUpdate = false;
            isSponsor = true;
            isInMarket = false;
        }
        else if(localName.equals("inmarket"))
        {
            isContent = false;
            isLegal = false;
            isUpdate = false;
            isSponsor = false;
            isInMarket = true;
        }
        else if(localName.equalsIgnoreCase("messages") && isInMarket)
        {
        	// Only a messages element inside the in-market section sets this flag.
        	isInInMarketMessages = true;
        }

        // Clearing at every start tag drops whitespace between tags, so a leaf's end tag sees only
        // its own text; this relies on leaf elements having no child elements.
        builder.setLength(0);
    }

    /************************************************************************************
     *
     * Methods override from DefaultHandler class
     *
     * @param namespaceURI
     * @param localName
     * @param qName
     * @throws org.xml.sax.SAXException
     *
     ************************************************************************************/
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException
    {
        // A ver element inside the sponsor or inmarket section is ignored, because no branch
        // covers those flags.
        if (localName.equalsIgnoreCase("ver"))
        {
            if (isContent)
                uD.setContentVersion(builder.toString());
            else if (isLegal)
                uD.setLegalVersion(builder.toString());
            else if (isUpdate)
                uD.setUpdateVersion(builder.toString());
            builder.setLength(0);
        }
        else if(localName.equalsIgnoreCase("dataVer")){
        	// dataVer and minBuildNo do not clear the builder, which is harmless because the next
        	// start tag clears it.
        	if (isInMarket) {
				uD.setInmarketVersion(builder.toString());
			}
        }
        else if(localName.equalsIgnoreCase("minBuildNo")){
        	if (isInMarket) {
				uD.setMinInmarketBuildNo(builder.toString());
			}
        }
        else if (localName.equalsIgnoreCase("url"))
        {
            // url sets either the content URL or the sponsor ad URL depending on the section; in
            // any other section it is dropped.
            if (isContent)
                uD.setContentUrl(builder.toString());
            else if (isSponsor)
                uD.setSponsorAdUrl(builder.toString());
            builder.setLength(0);
        }
        else if (localName.equalsIgnoreCase("type"))
        {
            // This leaf and the ones below are stored whatever the current section flag is.
            uD.setLegalType(builder.toString());
            builder.setLength(0);

        }
        else if (localName.equalsIgnoreCase("updateText"))
        {
            uD.setUpdateText(builder.toString());
            builder.setLength(0);
        }
        else if (localName.equalsIgnoreCase("mandatoryUpdateText"))
        {
            uD.setMandatoryUpdateText(builder.toString());
            builder.setLength(0);
        }
        else if (localName.equalsIgnoreCase("minAppVersion"))
        {
            uD.setMinAppVersion(builder.toString());
            builder.setLength(0);
        }
        else if (localName.equalsIgnoreCase("show_sponsor"))
        {
            uD.setShowSponsor(builder.toString());
            builder.setLength(0);
        }
        else if (localName.equalsIgnoreCase("description"))
        {
            uD.setSponsorDescription(builder.toString());
            builder.setLength(0);
        }
        else if (localName.equalsIgnoreCase("activate"))
        {
            uD.setInmarketActivate(builder.toString());
            builder.setLength(0);
        }
    }

    /************************************************************************************
     *
     * Getters and Setters
     *
     ************************************************************************************/
    public UpdateData getUpdateData()
    {
        // Returns the object built for the latest verinfo element, or null if none was parsed.
        return uD;
    }
}
