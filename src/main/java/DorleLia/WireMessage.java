package DorleLia;

import java.util.Vector;

/**
 * Message assembled from fragments and encoded as a sequence of fields.
 */
public class WireMessage extends BaseMessage
{
	private String label;      // label
	/**
	 * Built once by getEncoded and kept. Changes made after that are not encoded again until reset
	 * clears this.
	 */
	private byte[] encoded = null;          // encoded form
	/**
	 * Advanced by readInto and set back to 0 by reset.
	 */
	private int encodedOffset = 0;          // read offset into encoded form

	private MessageHeader    header      = null;       // header info
	private MessageExtraInfo    extraInfo     = null;       // extra header info
	private MessageMetadata metadata       = null;       // metadata info
	private int             sequence    = 0;          // sequence number
	private Vector          fragments   = new Vector();       // message fragments

	// Body info.
	private SenderInfo senderInfo = null;    // field with tag 112
	private WireField     deliveryAnnotations = null;    // field with tag 113
	private WireField     messageAnnotations  = null;    // field with tag 114
	private MessageContent   contentInfo    = null;    // field with tag 115 (label and value)
	private MessageBody    bodyInfo   = null;    // field with tag 116 (field labels and values)
	private WireField bodySection  = null;    // field with tag 117, 118 or 119
	private WireField footer    = null;    // field with tag 120

	private boolean ready		= false;	 // ready flag
	private long timestamp	= 0;		 // timestamp
	private int messageType	= 0;		 // message type
	private boolean editable	= true;      // editable flag
	private int pendingCount	= 0;
	/**
	 * 0 allows setLabel. 1 (outgoing) or 2 (incoming) makes checkEditable refuse it.
	 */
	private int direction     = 0;
	
	/**
	 * Gets the label.
	 * @return the label
	 */
	public String getLabel()
	{
		return (contentInfo==null) ? "" : contentInfo.getLabel();
	}

	/**
	 * Gets the value.
	 * @return the value
	 */
	public String getValue()
	{
		return (contentInfo==null) ? "" : contentInfo.getValue();
	}

	/**
	 * Gets the formatted value.
	 * @return the formatted value
	 */
	public String getFormattedValue()
	{
		// Formatting depends on isSessionOpen, which is true whenever no header is set.
		return (contentInfo==null) ? "" : contentInfo.formatContent(isSessionOpen());
	}

	/**
	 * Returns the editable flag.
	 * @return the editable flag
	 */
	public boolean isEditable()
	{
		return editable;
	}

	/**
	 * Sets the label.
	 * @param value the label
	 */
	public void setLabel(String value)
	{
		// Only direction is checked here. The editable flag is not consulted.
		checkEditable();
		if (contentInfo == null)
			contentInfo = new MessageContent();
		contentInfo.setContent(value);
	}

	/**
	 * Sets the editable flag.
	 * @param editable the editable flag
	 */
	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	/**
	 * Sets the message packet direction: 1 for outgoing, 2 for incoming.
	 * @param direction the message packet direction
	 */
	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	/**
	 * Gets the message type.
	 * @return the message type
	 */
	public int getMessageType()
	{
		return messageType;
	}

	/**
	 * Sets the message type.
	 * @param messageType the message type, from 0 to 20
	 * @exception EngineException if the message type is out of range
	 */
	public void setMessageType(int messageType)
	{
		// Valid range is 0 to 20. Type 20 comes from a tag 117 body section, and it is the only type
		// whose label and value survive buildPayload.
		if (messageType<0 || messageType>20)
			throw new EngineException(202, "Invalid value type.");
		this.messageType = messageType;
	}	

	/**
	 * Constructor.
	 */
	public WireMessage()
	{
		reset();
	}

	/**
	 * Gets the extra header info.
	 * @return the extra header info
	 */
	public MessageExtraInfo getExtraInfo()
	{
		return extraInfo;
	}

	/**
	 * Gets the metadata.
	 * @return the metadata
	 */
	public MessageMetadata getMetadata()
	{
		return metadata;
	}

	/**
	 * Sets the header info.
	 * @param header the header info
	 */
	public void setHeader(MessageHeader header)
	{
		this.header = header;
	}
	
	/**
	 * Sets the extra header info.
	 * @param extraInfo the extra header info
	 */
	public void setExtraInfo(MessageExtraInfo extraInfo)
	{
		this.extraInfo = extraInfo;
	}

	/**
	 * Sets the metadata.
	 * @param metadata the metadata
	 */
	public void setMetadata(MessageMetadata metadata)
	{
		this.metadata = metadata;
	}

	/**
	 * Sets the sequence number.
	 * @param sequence the sequence number
	 */
	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}	

	/**
	 * Gets a fragment.
	 * @param i the fragment number
	 * @return the fragment
	 */
	public MessageFragment getFragment(int i)
	{
		return (MessageFragment )fragments.get(i);
	}

	/**
	 * Adds a fragment.
	 * @param fragment the fragment
	 */
	public void addFragment(MessageFragment fragment)
	{
		fragments.add(fragment);
	}	

	/**
	 * Gets the number of fragments forming the message.
	 * @return the number of fragments
	 */
	public int getFragmentCount()
	{
		return fragments.size();
	}
	
	/**
	 * Sets the ready flag.
	 * @param ready the ready flag
	 */
	public void setReady(boolean ready)
	{
		this.ready = ready;
	}

	/**
	 * Determines if the message is ready.
	 * @return true if ready, false otherwise
	 */
	public boolean isReady()
	{
		return ready;
	}

	/**
	 * Gets the timestamp.
	 * @return the timestamp
	 */
	public long getTimestamp()
	{
		return timestamp;
	}

	/**
	 * Sets the timestamp.
	 * @param timestamp the timestamp
	 */
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	/**
	 * Gets the session open flag; true when no header is set.
	 * @return the session open flag
	 */
	public boolean isSessionOpen()
	{
		return (header==null) ? true : header.isSessionOpen();
	}
	
	/**
	 * Copies the contents of a message into this object.
	 * @param rhs the message to copy
	 */
	public void copyFrom(WireMessage rhs)
	{
		// Content, sender, bodyInfo and bodySection are copied in depth. When rhs has null in one of them,
		// this object keeps its own value. deliveryAnnotations, messageAnnotations, footer, encoded,
		// encodedOffset and direction are not copied.
		label = rhs.label;
		if (rhs.senderInfo != null)
		{
			senderInfo = new SenderInfo();
			senderInfo.copyFrom(rhs.senderInfo);
		}
		if (rhs.contentInfo != null)
		{
			contentInfo = new MessageContent();
			contentInfo.copyFrom(rhs.contentInfo);
		}
		if (rhs.bodyInfo != null)
		{
			bodyInfo = new MessageBody();
			bodyInfo.copyFrom(rhs.bodyInfo);
		}
		if (rhs.bodySection != null)
		{
			bodySection = rhs.bodySection.duplicate();
		}
		
		editable = rhs.editable;

		header = rhs.header;  // copy ref
		extraInfo = rhs.extraInfo;      // copy ref
		metadata = rhs.metadata;    // copy ref
		sequence = rhs.sequence;
		// The fragments Vector is shared, so addFragment on either message changes both.
		fragments = rhs.fragments;      // copy ref
		ready = rhs.ready;
		timestamp = rhs.timestamp;
		messageType = rhs.messageType;

	}

	/**
	 * Resets the message.
	 */
	public void reset()
	{
		// fixed message fields.
		senderInfo = null;
		deliveryAnnotations = null;
		messageAnnotations = null;
		contentInfo = null;
		bodyInfo = null;
		bodySection = null;
		footer = null;
		
		label = "";
		encoded = null;
		encodedOffset = 0;

		header = null;
		extraInfo = null;
		metadata = null;
		sequence = 0;
		// A new Vector is assigned rather than clearing the old one, so a message copied from this
		// one keeps its fragments.
		fragments = new Vector();
		ready = false;
		timestamp = 0;
		messageType = 0;
		editable = true;
		direction = 0;
	}

	private byte[] buildPayload()
	{
		FieldBuffer factory = new FieldBuffer();
		
		if (senderInfo != null)
		{
			factory.append(senderInfo.encode());
		}
		if (this.contentInfo != null)
		{
			// This clears label and value inside contentInfo itself, so getLabel and getValue
			// return null afterwards for any type other than 20.
			if (messageType != 20)  // label and value are kept only for message type 20
			{
				contentInfo.setValue(null);
				contentInfo.setLabel(null);
			}
			factory.append(contentInfo.encode());
		}
		if (bodyInfo != null)
		{
			factory.append(bodyInfo.encode());
		}
		// deliveryAnnotations, messageAnnotations and footer are never written to the payload.
		if (bodySection != null)
		{
			factory.append(bodySection.encode());
		}

		return factory.toByteArray();
	}

	/**
	 * Gets the offset of the next byte available within the encoded form.
	 * @return the next byte available offset
	 */
	public int getEncodedOffset()
	{
		return encodedOffset;
	}

	/**
	 * Gets the encoded form of this message.
	 * @return the encoded form
	 */
	public byte[] getEncoded()
	{
		if (encoded == null)
		{
			encoded = buildPayload();
		}
		return encoded;
	}

	/**
	 * Gets the length of the encoded form of this message.
	 * @return the length of the encoded form
	 */
	public long getEncodedLength()
	{
		return getEncoded().length;
	}
	
	public long getRemainingLength()
	{
		return getEncodedLength() - encodedOffset;
	}

	/**
	 * Gets the next bytes from the encoded form of this message within the
	 * supplied buffer.
	 * @param buffer the buffer within which to copy the data
	 * @param size the maximum number of bytes to copy
	 * @return the number of bytes copied or -1 if the end of the message has
	 * been reached
	 */
	public int readInto(byte[] buffer, int size)
	 {
		// getRemainingLength builds encoded first, so encoded is never null at the arraycopy
		// below. Data is always written from buffer[0], and size must not exceed buffer.length.
		// With 10 encoded bytes and size 4, successive calls return 4, 4, 2, then -1.
		if (getRemainingLength() <= 0)
		 {
			return -1;
		}
		else
		 {
			int copied = (int)(getRemainingLength() > size ? size : getRemainingLength());
			System.arraycopy(encoded, encodedOffset, buffer, 0, copied);
			encodedOffset += copied;
			return copied;
		}
	}
	
	/**
	 * Parses the fields carried by the fragments into individual variables.
	 */
	public void parseFields()
	 {
		// Fragment data is concatenated in fragment order, then fields are decoded until none
		// remain. A later field with the same tag replaces an earlier one, and an unlisted tag
		// stops parsing with error 601.
		FieldBuffer factory = new FieldBuffer();
		for (int i = 0; i < getFragmentCount(); i++)
		 {
			factory.append(getFragment(i).getData());

		}
		factory.rewind();
		while (factory.remaining() > 0)
		 {
			WireField field;

			field = new WireField();
			field.decode(factory);

			// dispatch on the field tag
			if (field.getTag() == null)
				throw new EngineException(601, "Malformed data.");
			long fid = field.getTag().getLong();
			if (fid == 112)
			 {
				this.senderInfo = new SenderInfo();
				this.senderInfo.copyFrom(field);
			}
			else if (fid == 113)
			 {
				deliveryAnnotations = field;
			}
			else if (fid == 114)
			 {
				messageAnnotations = field;
			}
			else if (fid == 115)
			 {
				this.contentInfo = new MessageContent();
				this.contentInfo.copyFrom(field);
			}
			else if (fid == 116)
			 {
				bodyInfo = new MessageBody();
				bodyInfo.copyFrom(field);
			}
			else if (fid == 119 || fid == 117 || fid == 118)
			 {
				bodySection = field;
				// The message type is taken only from a body section. Without one it stays at its
				// previous value.
				messageType = messageTypeOf(bodySection);
			}
			else if (fid == 120)
			 {
				footer = field;
			}
			else
				throw new EngineException(601, "Malformed data.");
		}
	}

	/**
	 * Gets the list of field labels and values extracted from the encoded form of the message.
	 * The labels are placed in the even elements of the array, and the corresponding field values
	 * in the odd elements.
	 * @return the labels and values
	 */
	public String[] getFieldStrings()
	 {
		if (this.bodyInfo == null)
			return new String[0];
		else
		 {
			// The body holds alternating label and value fields, so the result has the same length
			// as the body: labels at even indexes and values at the following odd index.
			String[] fieldStrings = new String[bodyInfo.size()];
			for (int i = 0; i < bodyInfo.size(); i += 2)
			 {
				// label
				fieldStrings[i] = this.bodyInfo.getField(i).asString();

				// value
				WireField df = bodyInfo.getField(i + 1);
				// The typed checks run in this order. Whatever matches none of them falls back to
				// asString.
				if (df.isNull())
					fieldStrings[i + 1] = "(null)";
				else if (df.isBoolean())
					fieldStrings[i + 1] = "" + df.getBoolean();
				else if (df.isByte())
					fieldStrings[i + 1] = "" + df.getByte();
				else if (df.isShort())
					fieldStrings[i + 1] = "" + df.getShort();
				else if (df.isInt())
					fieldStrings[i + 1] = "" + df.getInt();
				else if (df.isLong())
					fieldStrings[i + 1] = "" + df.getLong();
				else if (df.isFloat())
					fieldStrings[i + 1] = "" + df.getFloat();
				else if (df.isDouble())
					fieldStrings[i + 1] = "" + df.getDouble();
				else if (df.isChar())
					fieldStrings[i + 1] = "" + df.getChar();
				else if (df.isDecimal())
					fieldStrings[i + 1] = "" + df.getDecimal();
				else if (df.isDateTime())
					fieldStrings[i + 1] = "" + df.getDateTime();
				else
				 {
					try
					 {
						fieldStrings[i + 1] = this.bodyInfo.getField(i + 1).asString();
					}
					catch (EngineException ex)
					 {
						// A conversion failure puts the exception message in place of the value
						// instead of aborting the whole list.
						fieldStrings[i + 1] = ex.getMessage();
					}
				}
			}
			return fieldStrings;
		}
	}
	private void checkEditable()
	 {
		if (direction == 1)
			throw new EngineException(605, "Outgoing messages cannot be edited.");
		else if (direction == 2)
			throw new EngineException(605, "Incoming messages cannot be edited.");
	}
	/**
	 * Tag 117 always gives 20, whatever its type code. Other body sections map by type code, for
	 * example 65, 66 and 86 all give 1. Any unlisted code gives 19.
	 */
	private int messageTypeOf(WireField msgTypeField)
	 {
		long fid = msgTypeField.getTag().getLong();

		if (fid == 117)
			return 20;
		else
		 {
			switch (msgTypeField.getTypeCode())
			 	{
			case 64:
				return 0;
			case 65:
			case 66:
			case 86:
				return 1;
			case 67:
			case 82:
			case 112:
				return 4;
			case 68:
			case 83:
			case 128:
				return 5;
			case 80:
				return 2;
			case 81:
				return 6;
			case 84:
			case 113:
				return 8;
			case 85:
			case 129:
				return 9;
			case 96:
				return 3;
			case 97:
				return 7;
			case 114:
				return 10;
			case 115:
				return 13;
			case 116:
			case 132:
			case 148:
				return 12;
			case 130:
				return 11;
			case 131:
				return 14;
			case 152:
				return 15;
			case 160:
			case 176:
				return 16;
			case 161:
			case 177:
				return 17;
			case 163:
			case 179:
				return 18;
			default:
				return 19;
			}
		}
	}
}
