/*
 * Writes an XML trace of query processing. Each call that starts an operation opens an op element
 * and pushes a TraceFrame; messages, parameters and evaluation results go inside the open element;
 * endOperation closes the op and pops the frame. The writer is created on the first operation and,
 * with an output file, appends to it, and all writer and frame access happens under lock. Once the
 * frame stack empties, later operations are marked as reading result until resetPhase runs.
 */
package DorleLia;

import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class TraceLogger extends QueryTracer {
  private XmlBuilder xmlWriter;
  private TraceFrame traceNode;

  public TraceLogger(int resultOrdinal, String outputFile, boolean compact) {
    super(resultOrdinal, outputFile, compact);
  }

  @Override
  protected void traceWithAttributes(SqlStatement wo, String q,
      String[] el, String[] vals)
      throws Exception {
    traceOperation(wo, null, q, el, vals);
  }

  @Override
  protected void traceStatement(SqlStatement wo, String q)
      throws Exception {
    traceQuery(wo, null, q);
  }

  @Override
  protected void traceStatementSlice(SqlStatement wo, String q,
      int slice)
      throws Exception {
    traceOperation(wo, null, q, new String[] { "slice" },
        new String[] { StringUtils.fromInt(slice) });
  }

  @Override
  protected void traceQueryNode(SqlStatement query, String qt)
      throws Exception {
    traceQuery(null, query, qt);
  }

  @Override
  protected void traceText(String q)
      throws Exception {
    traceQuery(null, null, q);
  }

  @Override
  protected void endOperation(Exception e, ResultSetInfo rs)
      throws Exception {
    synchronized (lock) {
      // With no open frame there is no matching op element, so nothing is written.
      if (traceNode == null) {
        return;
      }

      try {
        if ((rs != null) && (e == null)) {
          // The result set is written only for the operation whose ordinal equals resultOrdinal,
          // and only when it ended without an exception.
          if (traceNode.getOrdinal() == resultOrdinal) {
            writeResultSet(rs);
          }
        } else if (e != null) {
          String stackTrace = StringUtils.stackTraceOf(e);

          if (!StringUtils.isEmpty(stackTrace)) {
            xmlWriter.startElement("exception", "");
            xmlWriter.writeAttribute("type", "", e.toString());
            xmlWriter.writeText(stackTrace);
            xmlWriter.endElement();
          }
        }

        String executionTime = getExecutionTime();

        if (!StringUtils.isEmpty(executionTime) && isTimingEnabled()) {
          xmlWriter.writeElement("execution_time", "", executionTime);
        }

        // Closes the op element opened by traceOperation.
        xmlWriter.endElement();
      } catch (Exception ignored) {
        // A write failure closes and drops the writer, so later writes are skipped until the next
        // operation opens a new one.
        try {
          xmlWriter.close();
        } catch (Exception ignored2) {
        }

        xmlWriter = null;
      }

      // The frame is popped even after a write failure, keeping frame depth in step with
      // traceOperation calls.
      traceNode = traceNode.getParent();

      // Back at the top level, so operations traced from here on get the phase reading result.
      if (traceNode == null) {
        readingResult = true;
      }
    }
  }

  @Override
  protected void traceMessage(String message, MessageType type)
      throws Exception {
    writeMessage(message, type, -1);
  }

  @Override
  protected void traceSliceMessage(int slice, String message)
      throws Exception {
    writeMessage(message, MessageType.SLICE, slice);
  }

  @Override
  protected void traceEvaluation(EvaluationResult gr, SupportLevel erl)
      throws Exception {
    synchronized (lock) {
      if (xmlWriter == null) {
        return;
      }

      xmlWriter.startElement("Query_Evaluation_Result", "");
      xmlWriter.writeElement("Pushing_Level", "", erl.toString());

      // With a per-level map, one Unsupported_Elements element is written per level, all sharing
      // one seen-set so an element listed under an earlier level is not repeated; level order
      // follows the Hashtable's enumeration.
      Hashtable uf = gr.getUnsupportedByLevel();

      if (uf == null) {
        List g = gr.getUnsupported();

        if (g == null) {
          xmlWriter.endElement();

          return;
        }

        xmlWriter.startElement("Unsupported_Elements", "");
        writeUnsupportedElements(g, new HashSet<Object>());
        xmlWriter.endElement();
      } else {
        HashSet pf = new HashSet();

        for (Enumeration rt = uf.keys();
            rt.hasMoreElements();) {
          SupportLevel r = (SupportLevel) rt
              .nextElement();
          List ul = (List) uf.get(r);
          xmlWriter.startElement("Unsupported_Elements", "");

          if (!compact) {
            xmlWriter.writeAttribute("rank", "", r.toString());
          }

          writeUnsupportedElements(ul, pf);
          xmlWriter.endElement();
        }
      }

      xmlWriter.endElement();
    }
  }

  @Override
  protected void traceParameters(SqlStatement wo)
      throws Exception {
    ParameterList ps = wo.getParameters();

    // Statements without parameters add nothing to the trace.
    if ((ps == null) || (ps.size() == 0)) {
      return;
    }

    synchronized (lock) {
      if (xmlWriter == null) {
        return;
      }

      // The finally blocks keep elements balanced even when writing a name or value throws.
      try {
        xmlWriter.startElement("Parameters", "");

        for (Parameter p : ps) {
          xmlWriter.startElement("Parameter", "");

          try {
            xmlWriter.writeElement("Name", "", p.getName());
            xmlWriter.writeElement("Value", "", p.getValueText());
          } finally {
            xmlWriter.endElement();
          }
        }
      } finally {
        xmlWriter.endElement();
      }
    }
  }

  @Override
  public void resetPhase() {
    readingResult = false;
  }

  @Override
  public String getTrace() {
    String s = "";

    synchronized (lock) {
      if (xmlWriter == null) {
        return s;
      }

      try {
        // Closes the currently open element, which is the root once every op has ended; on failure
        // the writer is dropped and an empty string is returned.
        xmlWriter.endElement();
      } catch (Exception ignored) {
        try {
          xmlWriter.close();
        } catch (Exception ignored2) {
        }

        xmlWriter = null;

        return s;
      }

      // With an output file the trace is read back from disk, and a read failure yields an empty
      // string.
      if (!StringUtils.isEmpty(outputFile)) {
        try {
          s = StringUtils.readFile(outputFile);
        } catch (Exception e) {
        }
      } else {
        s = xmlWriter.getXml();
      }

      return s;
    }
  }

  @Override
  public void close() throws Exception {
    synchronized (lock) {
      if (xmlWriter == null) {
        return;
      }

      xmlWriter.close();
      xmlWriter = null;
    }
  }

  private void openWriter() throws Exception {
    XmlBuilder writer = new XmlBuilder();
    writer.setConfig("IncludeXMLDeclaration=false");

    // The file stream is opened in append mode and closed together with the writer.
    if (!StringUtils.isEmpty(outputFile)) {
      StringUtils.prepareFile(outputFile);
      writer.setConfig("CloseStream=true");
      writer.setOutputStream(new FileOutputStream(outputFile,
          true));
    }
    xmlWriter = writer;
  }

  /**
   * opCounter is incremented before use, so the frame's ordinal equals the id that writeHeader
   * writes next.
   */
  private void pushNode(SqlStatement q, String qt) {
    if (traceNode == null) {
      traceNode = new TraceFrame(q, qt,
          ++opCounter);
    } else {
      traceNode = traceNode.push(q, qt, ++opCounter);
    }
  }

  private void writeHeader(String qt) {
    xmlWriter.writeAttribute("id", "", StringUtils.fromInt(opCounter));
    xmlWriter.writeAttribute("desc", "", qt);
    xmlWriter.writeAttribute("phase", "", readingResult ? "reading result" : "query execution");

    if ((impact != noImpact) && isImpactEnabled()) {
      xmlWriter.writeAttribute("impact", "", impact.toString());
    }
  }

  private void traceQuery(SqlStatement wo, SqlStatement q, String qt)
      throws Exception {
    traceOperation(wo, q, qt, new String[0], new String[0]);
  }

  private void traceOperation(SqlStatement wo, SqlStatement q, String qt, String[] el,
      String[] vals)
      throws Exception {
    if ((q == null) && (wo != null)) {
      q = getQuery(wo);
    }

    synchronized (lock) {
      // The first operation opens the writer, resets the phase and starts the root element that
      // getTrace later closes.
      if (xmlWriter == null) {
        openWriter();
        resetPhase();
        xmlWriter.startElement(rootName, "");
      }

      pushNode(q, qt);
      xmlWriter.startElement("op", "");
      writeHeader(qt);

      // el and vals are parallel arrays; vals needs at least as many entries as el.
      for (int i = 0; i < el.length; i++) {
        xmlWriter.writeAttribute(el[i], "", vals[i]);
      }

      if (q != null) {
        xmlWriter.writeElement("query", "", q.toString());
      }
    }
  }

  private void writeMessage(String message, MessageType type,
      int slice) {
    if (StringUtils.isEmpty(message)) {
      return;
    }

    synchronized (lock) {
      if (xmlWriter == null) {
        return;
      }

      if (type.equals(MessageType.SLICE)) {
        xmlWriter.startElement("slice", "");
        xmlWriter.writeAttribute("ordinal", "", StringUtils.fromInt(slice));
        xmlWriter.writeText(message);
        xmlWriter.endElement();

        return;
      }

      String key = null;

      // INFO and COMMENTS share the info element, and any type not listed here is dropped.
      if (type.equals(MessageType.INFO) || type.equals(MessageType.COMMENTS)) {
        key = "info";
      } else if (type.equals(MessageType.ACTION)) {
        key = "action";
      } else if (type.equals(MessageType.WARNING)) {
        key = "warning";
      }

      if (key != null) {
        xmlWriter.writeElement(key, "", message);
      }
    }
  }

  private void writeSchema(ColumnMetadata[] md) {
    try {
      xmlWriter.startElement("Schema", "");

      for (int i = 0; i < md.length; i++) {
        ColumnMetadata cm = md[i];

        xmlWriter.startElement("Column", "");

        try {
          xmlWriter.writeElement("TableName", "", cm.getTableName());
          xmlWriter.writeElement("TableAlias", "", cm.getTableAlias());
          xmlWriter.writeElement("ColumnName", "", cm.getColumnName());
          xmlWriter.writeElement("ColumnAlias", "", cm.getColumnAlias());
        } finally {
          xmlWriter.endElement();
        }
      }
    } finally {
      xmlWriter.endElement();
    }
  }

  /**
   * Only the schema is written, no row data; a failure is wrapped with error code 393217, and the
   * ResultSet element is still closed.
   */
  private void writeResultSet(ResultSetInfo rs)
      throws Exception {
    ColumnMetadata[] md = rs.getColumns();

    try {
      xmlWriter.startElement("ResultSet", "");
      writeSchema(md);
    } catch (Exception e) {
      throw ExceptionWrapper.wrap(e,
          new ErrorMessage(393217,
              "[Tracing info] Getting result set while tracing has been interrupted by exception."));
    } finally {
      xmlWriter.endElement();
    }
  }

  private void writeUnsupportedElements(List<Object> g, HashSet<Object> pf)
      throws Exception {
    SqlFormatter qs = SqlFormatter.getInstance();

    for (Object o : g) {
      if (pf.contains(o)) {
        continue;
      }

      // Marked seen before conversion, so an element whose SQL is null is skipped on later calls
      // that use the same set.
      pf.add(o);

      String s = toSql(o, qs);

      if (s == null) {
        continue;
      }

      xmlWriter.startElement("element", "");
      xmlWriter.writeElement("SQL", "", s);

      // Compact mode omits the Object text here and the rank attribute in traceEvaluation.
      if (!compact) {
        xmlWriter.writeElement("Object", "", o.toString());
      }

      xmlWriter.endElement();
    }
  }
}
