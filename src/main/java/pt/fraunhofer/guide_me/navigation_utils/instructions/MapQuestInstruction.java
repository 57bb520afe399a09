/*
 * Turns one MapQuest maneuver narrative string into an instruction. parseInstruction wraps bare
 * text in a span and parses it as XML. parseElement then reads the direct child spans by their
 * class attribute into action, direction, compass direction, notes, a second type text and a
 * roundabout flag. The element's full text is stripped of the type text, notes and
 * compass-direction clause, and for roundabouts a Portuguese exit phrase is reordered. A parse
 * failure yields null.
 */
package pt.fraunhofer.guide_me.navigation_utils.instructions;

import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class MapQuestInstruction extends TextInstruction {

    private static final String LOG_TAG = "b";
    private String action = "";
    private String direction = "";
    private String compassDirection = "";
    private String notes = "";
    private String typeText = "";
    private boolean roundabout = false;

    public static MapQuestInstruction parseInstruction(String xmlStr) {
        return parseInstructionXml(ensureXmlFormat(xmlStr));
    }

    /**
     * For some instructions it appears that XML strings aren't correctly built resulting in them
     * with an opening tag only. In this case we wrap them with a proper span tag so that they can be
     * parsed.
     * @param instructionStr the HTML instruction string
     * @return a fixed HTML string if the given one wasn't properly formed; otherwise the string
     * is returned as-is
     */
    private static String ensureXmlFormat(String instructionStr) {
        // Only the last character is checked. "Turn left" gets wrapped, but a string that ends in
        // '>' and is still malformed passes unchanged and may fail to parse.
        if (!instructionStr.endsWith(">")) {
            AppLog.logWarnWithTag(LOG_TAG, "Received invalid xml instruction string: " + instructionStr);
            // wrap the raw text in a span tag
            instructionStr = "<span class=\"nav-cmd\">" + instructionStr + "</span>";
            AppLog.logDebugWithTag(LOG_TAG, "Recovered string: " + instructionStr);
        }
        return instructionStr;
    }

    private static MapQuestInstruction parseInstructionXml(String xmlStr) {
        MapQuestInstruction instruction = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // External entities and external DTD loading are switched off. Each feature goes
            // through setFeatureIfSupported, so a parser that rejects one only logs it and parsing
            // continues.
            setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
            setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
            setFeatureIfSupported(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xmlStr));

            Document parse = db.parse(is);
            Element element = parse.getDocumentElement();
            instruction = parseElement(element);
            // getTextContent joins the text of all descendants, including the type, note and
            // compass spans, which the next lines strip out again.
            instruction.text = element.getTextContent();

            if (!instruction.typeText.equals("")) instruction.text = instruction.text.replace(instruction.typeText, "");
            if (!instruction.notes.equals("")) instruction.text = instruction.text.replace(instruction.notes, "");
            if (!instruction.compassDirection.equals("")) {
                // This removes everything from the first period through the last occurrence of the
                // compass direction and up to the next period or parenthesis. Example: "Head on
                // Main St. Go north to Park" with "north" becomes "Head on Main St".
                String reg = "[.].*"+instruction.compassDirection+"[^.(]*";
                instruction.text = instruction.text.replaceAll(reg,"");
            }
            if (instruction.roundabout) {
                // This reorders, for example, "saída 2ª" into "2ª saída". replace rewrites every
                // copy of that exit number, while the matcher keeps scanning the original text.
                Pattern p = Pattern.compile("saída (\\d+)ª",Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(instruction.text);
                while (m.find()) {
                    String exitNumber = m.group(1);
                    String texto = instruction.text.replace("saída "+exitNumber+"ª", exitNumber+"ª saída");
                    instruction.text = texto;
                }
            }
            AppLog.logDebugWithTag(LOG_TAG, "Parsed MQ instruction: "+instruction.action+" / "+instruction.direction+" / "+instruction.typeText+" / "+instruction.text+
                    " / roundabout? "+(instruction.roundabout?"Y":"N"));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // On failure the stack trace is printed and instruction stays null, so callers must
            // handle a null result.
            e.printStackTrace();
        }
        return instruction;
    }

    private static void setFeatureIfSupported(DocumentBuilderFactory dbf, String feature, boolean value) {
        try {
            dbf.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            AppLog.logDebugWithTag(LOG_TAG, "XML parser feature not supported: " + feature);
        }
    }

    /**
     * Only the root's direct children are read, and only element nodes with a known class value
     * change any field.
     */
    private static MapQuestInstruction parseElement(Element element) {
        MapQuestInstruction instruction = new MapQuestInstruction();
        NodeList children = element.getChildNodes();
        for (int i=0; i<children.getLength(); i++) {
            Node child = children.item(i);
            if(child.getNodeType() == Node.ELEMENT_NODE) {
                String nodeClass = ((Element) child).getAttribute("class");
                switch (nodeClass) {
                    case "type":
                        // The first "type" span becomes the action. A later one, joined with the
                        // text node right after it, becomes typeText, which parseInstructionXml
                        // removes from the displayed text.
                        if (instruction.action.equals("")) {
                            instruction.action = child.getTextContent();
                        } else {
                            // This bounds check guards the i+1 lookup when the type span is the
                            // last child.
                            if (i<children.getLength()-1) {
                                if(children.item(i+1).getNodeType() == Node.TEXT_NODE) {
                                    String textAfterAction = children.item(i + 1).getTextContent();
                                    instruction.typeText = child.getTextContent() + textAfterAction;
                                }
                            }
                        }
                        break;
                    case "relative-dir":
                        instruction.direction = child.getTextContent();
                        break;
                    case "roundabout-entrance":
                        instruction.roundabout = true;
                        break;
                    case "compass-dir":
                        instruction.compassDirection = child.getTextContent();
                        AppLog.logDebugWithTag(LOG_TAG, "Compass-dir: "+ instruction.compassDirection);
                        break;
                    case "note":
                        // Note text is appended, so several note spans are all collected and later
                        // removed together.
                        instruction.notes += child.getTextContent();
                        AppLog.logDebugWithTag(LOG_TAG, "Notes: "+ instruction.notes);
                        break;
                }
            }
        }
        return instruction;
    }

    @Override
    public boolean isRoundabout() {
        // TextInstruction.copyWithPriority uses this flag to give a roundabout priority 40 instead
        // of 30.
        return roundabout;
    }

    @Override
    public String toString() {
        // The output uses the same format as the debug log written after parsing.
        return "Parsed MQ instruction: "+action+" / "+direction+" / "+typeText+" / "+text+
                " / roundabout? "+(roundabout?"Y":"N");
    }
}
