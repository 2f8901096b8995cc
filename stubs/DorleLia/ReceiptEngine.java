/*
 * Settings go through the inherited put, whose changed hook is left empty here, so only addEntry
 * reaches the handler.
 */
package DorleLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside AS2 sending engine behind SignedReceiptEncoder: keeps its settings and
 * entries (it sends nothing) and reports the entry count to its handler on each addEntry.
 */
class ReceiptEngine extends ComponentEngine {
  private final ReceiptEventHandler handler;
  private final List<Entry> entries = new ArrayList<Entry>();

  ReceiptEngine(ReceiptEventHandler handler, Object owner) {
    super(owner);
    this.handler = handler;
  }

  public void addEntry(Entry entry) {
    entries.add(entry);
    handler.onCount(entries.size());
  }

  public void setCompressionRequired(boolean v) {
    put("compressionRequired", v);
  }

  public void setAs2From(String v) {
    put("as2From", v);
  }

  public void setAs2To(String v) {
    put("as2To", v);
  }

  public void setAs2Version(String v) {
    put("as2Version", v);
  }

  public void setCompressionFormat(int v) {
    put("compressionFormat", v);
  }

  public void setEncryptionAlgorithm(String v) {
    put("encryptionAlgorithm", v);
  }

  public void setEncryptionCertificate(String v) {
    put("encryptionCertificate", v);
  }

  public void setMdnOptions(String v) {
    put("mdnOptions", v);
  }

  public void setMdnTo(String v) {
    put("mdnTo", v);
  }

  public void setMessageId(String v) {
    put("messageId", v);
  }

  public void setSignatureRequired(boolean v) {
    put("signatureRequired", v);
  }

  public void setSubject(String v) {
    put("subject", v);
  }

  public void setUrl(String v) {
    put("url", v);
  }

  public void setSignatureAlgorithm(String v) {
    put("signatureAlgorithm", v);
  }

  public void setReceiptMode(int v) {
    put("receiptMode", v);
  }

  public void setRetryCount(int v) {
    put("retryCount", v);
  }

  public void setUserAgent(String v) {
    put("userAgent", v);
  }

  public void setTimeout(int v) {
    put("timeout", v);
  }

  public void setLogDirectory(String v) {
    put("logDirectory", v);
  }
}
