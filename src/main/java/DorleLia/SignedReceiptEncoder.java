/*
 * Wraps a ReceiptEngine that is configured with fixed defaults at construction, and exposes entry
 * creation and value lookup on it. The engine receives this object as its event handler. Every
 * callback it raises is therefore forwarded unchanged to an optional delegate, and silently
 * dropped when there is none.
 */
package DorleLia;

public class SignedReceiptEncoder implements ReceiptEventHandler
{
    private ReceiptEngine engine = null;
    private ReceiptEventHandler delegate = null;
    
	public SignedReceiptEncoder()
	{
		this(null);
	}
	
	public SignedReceiptEncoder(ReceiptEventHandler delegate)
	{
	    this(delegate,null);
	}

    /**
     * The shorter constructors arrive here with a null delegate and owner. A null owner makes this
     * object the engine's owner too.
     */
    public SignedReceiptEncoder(ReceiptEventHandler delegate, Object owner)
    {
        this.delegate = delegate;

        try
        {
            engine = new ReceiptEngine(this,owner == null ? this : owner);
            
            // The initializing flag is held while the defaults are applied: no compression, 3DES
            // encryption, a required sha-256 signature, a signed receipt requested in the MDN
            // options, three retries and a timeout of 60. An EngineException from any setter is
            // swallowed, which leaves the later defaults unapplied, and the flag is still cleared
            // afterwards.
            engine.initializing = true;
            engine.setCompressionRequired(false);
            engine.setAs2From("");
            engine.setAs2To("");
            engine.setAs2Version("1.0");
            engine.setCompressionFormat(0);
            engine.setEncryptionAlgorithm("3DES");
            engine.setEncryptionCertificate("");
            engine.setMdnOptions("signed-receipt-protocol=optional, pkcs7-signature; signed-receipt-micalg=optional, sha-256");
            engine.setMdnTo("");
            engine.setMessageId("");
            engine.setSignatureRequired(true);
            engine.setSubject("");
            engine.setUrl("");
            engine.setSignatureAlgorithm("sha-256");
            engine.setReceiptMode(0);
            engine.setRetryCount(3);
            engine.setUserAgent("");
            engine.setTimeout(60);
            engine.setLogDirectory("");
        }
        catch (EngineException e) 
        {
        
        }
        
        engine.initializing = false;
    }

    /**
     * Engine failures surface from these methods as the unchecked WrappedException.
     */
    public void addEntry(String name)
    {
        try
        {
            // A new Entry built from the name alone; addDetail builds one from tag, type, oid and
            // data instead.
            engine.addEntry(new Entry(name));
        }
        catch (EngineException ex)
        {
            throw new WrappedException(ex);
        }
    }

    public void addDetail(int tag, String type, String oid, String data)
    {
        try
        {
            engine.addEntry(new Entry(tag,type,oid,data));
        }
        catch (EngineException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getValue(String name)
    {
        try
        {
            // The engine's result for the name is returned as is.
            return engine.evaluate(name);
        }
        catch (EngineException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Each callback passes its arguments to the delegate unchanged. The delegate is fixed at
     * construction, so with none every event is discarded.
     */
    @Override
    public void onElement(String type, int flag, String event)
    {
        if (delegate != null)
            delegate.onElement(type, flag, event);
    }

    @Override
    public void onAttribute(String parent, String type, boolean transformed, long version, String event)
    {
        if (delegate != null)
            delegate.onAttribute(parent, type, transformed, version, event);
    }

    @Override
    public void onCount(int count)
    {
        if (delegate != null)
            delegate.onCount(count);
    }

    @Override
    public void onText(int byteCount, String charset)
    {
        if (delegate != null)
            delegate.onText(byteCount, charset);
    }

    @Override
    public void onBinary(String type, byte[] hash)
    {
        if (delegate != null)
            delegate.onBinary(type, hash);
    }

    @Override
    public void onProperty(int encoding, String compression)
    {
        if (delegate != null)
            delegate.onProperty(encoding, compression);
    }

    @Override
    public void onSignature(byte[] hash, String algorithm, String blockName, String blockSize, boolean[] blockOrdering)
    {
        if (delegate != null)
            delegate.onSignature(hash, algorithm, blockName, blockSize, blockOrdering);
    }

    @Override
    public void onComment(String comment)
    {
        if (delegate != null)
            delegate.onComment(comment);
    }

    @Override
    public void onFlag(int flag)
    {
        if (delegate != null)
            delegate.onFlag(flag);
    }

    @Override
    public void onBlock(int id, long size, int limit, byte[] buffer)
    {
        if (delegate != null)
            delegate.onBlock(id, size, limit, buffer);
    }
}
