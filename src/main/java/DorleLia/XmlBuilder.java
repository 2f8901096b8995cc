/*
 * Creates one StAX XMLStreamWriter lazily, on the first element, attribute, text or getXml call.
 * The IncludeXMLDeclaration setting and setOutputStream therefore take effect only when they are
 * called before that first call. CloseStream is read only in close. The writer goes to the stream
 * set at creation, or else to the in-memory StringWriter. Each startElement needs a matching
 * endElement. Checked XMLStreamExceptions surface as IllegalStateException.
 */
package DorleLia;

import java.io.OutputStream;
import java.io.StringWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes XML element by element into memory, or into a stream after setOutputStream; a stream is
 * flushed after each end element, so what is written can be read back at once. Settings (Key=value):
 * IncludeXMLDeclaration, CloseStream (close() also closes the stream). Write errors are unchecked.
 */
public class XmlBuilder
{
    private final StringWriter buffer = new StringWriter();
    private OutputStream stream;
    private XMLStreamWriter writer;
    private boolean includeDeclaration = true;
    private boolean closeStream;

    public void setConfig(String setting)
    {
        // A setting must contain '='. It is split at the first '=', so the value may itself hold
        // '='. Unknown keys are ignored, and any value other than "true" in any case reads as
        // false.
        String[] pair = setting.split("=", 2);
        boolean value = Boolean.parseBoolean(pair[1].trim());
        if (pair[0].trim().equalsIgnoreCase("IncludeXMLDeclaration")) {
            includeDeclaration = value;
        } else if (pair[0].trim().equalsIgnoreCase("CloseStream")) {
            closeStream = value;
        }
    }

    public void setOutputStream(OutputStream stream)
    {
        this.stream = stream;
    }

    private XMLStreamWriter writer() throws XMLStreamException
    {
        if (writer == null) {
            XMLOutputFactory factory = XMLOutputFactory.newFactory();
            // The target is fixed here; a stream set after this point is never written to.
            writer = stream != null ? factory.createXMLStreamWriter(stream, "UTF-8") : factory.createXMLStreamWriter(buffer);
            if (includeDeclaration) {
                writer.writeStartDocument("UTF-8", "1.0");
            }
        }
        return writer;
    }

    public void startElement(String name, String namespace)
    {
        try {
            if (StringUtils.isEmpty(namespace)) {
                writer().writeStartElement(name);
            } else {
                // With a namespace, the element gets an empty prefix and declares that namespace
                // as its own default namespace.
                writer().writeStartElement("", name, namespace);
                writer().writeDefaultNamespace(namespace);
            }
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void writeAttribute(String name, String namespace, String value)
    {
        try {
            if (StringUtils.isEmpty(namespace)) {
                // A null value is written as an empty attribute rather than being left out.
                writer().writeAttribute(name, value == null ? "" : value);
            } else {
                writer().writeAttribute(namespace, name, value == null ? "" : value);
            }
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void writeText(String text)
    {
        try {
            writer().writeCharacters(text == null ? "" : text);
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void writeElement(String name, String namespace, String text)
    {
        startElement(name, namespace);
        writeText(text);
        endElement();
    }

    public void endElement()
    {
        try {
            writer().writeEndElement();
            if (stream != null) {
                // Flushing after each end element pushes every completed element to the stream at
                // once; the in-memory writer is flushed only in getXml.
                writer.flush();
            }
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The XML written so far into memory.
     */
    public String getXml()
    {
        try {
            // Called before any write, this creates the writer and writes the declaration when
            // that is enabled. With a stream set, the XML goes to the stream and the returned
            // buffer stays empty.
            writer().flush();
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return buffer.toString();
    }

    public void close() throws Exception
    {
        if (writer != null) {
            // XMLStreamWriter.close does not close the underlying stream, so the CloseStream
            // setting is handled as a separate step.
            writer.close();
        }
        if (closeStream && stream != null) {
            stream.close();
        }
    }
}
