/*
 * Drives a ServerConnection with raw command packets and checks both the reply bytes and the
 * connection state it leaves. Separate tests exercise TraceLogger's XML trace of a statement, kept
 * in memory or also written to a file. JUnit makes a new instance for each test method, so the
 * connection field is rebuilt and a database chosen in one test does not carry into another.
 */
package DorleLia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HandlersTest
{
    /**
     * The catalog offers two databases that the tests switch between.
     */
    private final ServerConnection connection = new ServerConnection("c1", new ServerContext(new Catalog("Square", "Temp")));

    private byte[] run(int command, String argument) throws Exception
    {
        byte[] text = argument.getBytes(StandardCharsets.UTF_8);
        // The first byte is the command code and the rest is the UTF-8 argument; the reply checks
        // below find the status byte at index 4, after a four-byte header.
        byte[] payload = new byte[text.length + 1];
        payload[0] = (byte) command;
        System.arraycopy(text, 0, payload, 1, text.length);
        return connection.execute(new CommandPacket(payload)).toBytes();
    }

    @Test
    void useKnownDatabase() throws Exception
    {
        byte[] reply = run(ServerConnection.COM_INIT_DB, "square");
        // 24 is the reply length less its four-byte header: seven more fixed bytes plus the
        // 17-byte message.
        assertArrayEquals(new byte[] { 24, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0 }, java.util.Arrays.copyOf(reply, 11));
        assertEquals("Database Changed.", new String(reply, 11, reply.length - 11, StandardCharsets.UTF_8));
        // The name was given in lower case, but the state keeps the catalog's own spelling.
        assertEquals("Square", connection.getState().currentDatabase);
    }

    @Test
    void useUnknownDatabaseGives1049() throws Exception
    {
        run(ServerConnection.COM_INIT_DB, "Temp");
        byte[] reply = run(ServerConnection.COM_INIT_DB, "Nowhere");
        // An error reply has 0xFF at index 4 and the error code in the next two bytes, low byte
        // first.
        assertEquals((byte) 0xFF, reply[4]);
        assertEquals(1049, (reply[5] & 0xFF) | (reply[6] & 0xFF) << 8);
        assertEquals("#42000Unknown database 'Nowhere'.", new String(reply, 7, reply.length - 7, StandardCharsets.UTF_8));
        // A failed switch keeps the database chosen before it.
        assertEquals("Temp", connection.getState().currentDatabase);
    }

    @Test
    void recordsCommandTextWithoutReply() throws Exception
    {
        List<String> recorded = new ArrayList<String>();
        connection.setRecorder(recorded::add);
        // Once a recorder is set, command 3 yields an empty reply and its text goes to the
        // recorder.
        assertEquals(0, run(3, "SELECT 1").length);
        assertEquals(List.of("SELECT 1"), recorded);
    }

    private static String trace(TraceLogger tracer) throws Exception
    {
        // Impact reporting adds the impact attribute naming the statement kind, INSERT here.
        tracer.setImpactEnabled(true);
        ColumnMetadata column = new ColumnMetadata("Name", 0);
        column.setTable("Items#TEMP", "i");
        tracer.startStatement(QueryParser.parse("INSERT INTO Items#TEMP (Name) VALUES (?)", "tea"), "Execute");
        tracer.traceMessage("one row", MessageType.INFO);
        Condition unsupported = QueryParser.parse("SELECT * FROM t WHERE Price > 1").getWhere();
        // The list holds a parsed condition and a plain string; the expected trace has one
        // element, for the condition, with > escaped as &gt;.
        tracer.traceEvaluation(new EvaluationResult(null, List.of(unsupported, "no SQL")), SupportLevel.Partial);
        // The column supplier is what produces the ResultSet schema; passing null, as in the next
        // test, leaves it out.
        tracer.endStatement(null, () -> new ColumnMetadata[] { column });
        return tracer.getTrace();
    }

    @Test
    void tracesStatementParametersMessagesAndSchema() throws Exception
    {
        assertEquals("<trace><op id=\"1\" desc=\"Execute\" phase=\"query execution\" impact=\"INSERT\">"
                + "<query>INSERT INTO Items#TEMP (Name) VALUES (?)</query>"
                + "<Parameters><Parameter><Name>@p1</Name><Value>'tea'</Value></Parameter></Parameters>"
                + "<info>one row</info><Query_Evaluation_Result><Pushing_Level>Partial</Pushing_Level><Unsupported_Elements>"
                + "<element><SQL>Price &gt; 1</SQL><Object>Price &gt; 1</Object></element></Unsupported_Elements></Query_Evaluation_Result><ResultSet><Schema><Column><TableName>Items#TEMP</TableName><TableAlias>i</TableAlias>"
                + "<ColumnName>Name</ColumnName><ColumnAlias></ColumnAlias></Column></Schema></ResultSet></op></trace>",
                trace(new TraceLogger(1, null, false)));
    }

    @Test
    void everyStatementStartsInTheExecutionPhase() throws Exception
    {
        // Without impact enabled or a supplier, each op carries only its id, description, phase
        // and query text.
        TraceLogger tracer = new TraceLogger(0, null, false);
        for (int i = 0; i < 2; i++) {
            tracer.startStatement(QueryParser.parse("SELECT 1"), "Execute");
            tracer.endStatement(null, null);
        }
        assertEquals("<trace><op id=\"1\" desc=\"Execute\" phase=\"query execution\"><query>SELECT 1</query></op>"
                + "<op id=\"2\" desc=\"Execute\" phase=\"query execution\"><query>SELECT 1</query></op></trace>", tracer.getTrace());
    }

    @Test
    void fileTraceIsReadBackWithTiming(@TempDir Path folder) throws Exception
    {
        Path file = folder.resolve("logs/trace.xml");
        // The file sits in a subdirectory that does not exist yet, so writing the trace also has
        // to create the directory.
        TraceLogger tracer = new TraceLogger(2, file.toString(), false);
        tracer.setTimingEnabled(true);
        String xml = trace(tracer);
        // Timing adds an execution_time element with three decimal places after the evaluation
        // result, and the same text is what ends up in the file.
        assertTrue(xml.matches("<trace><op id=\"1\".*</Query_Evaluation_Result><execution_time>\\d+\\.\\d{3} ms</execution_time></op></trace>"), xml);
        assertEquals(xml, Files.readString(file));
        tracer.close();
    }

    @Test
    void failedFileOpenLeavesNoWriterBehind(@TempDir Path folder) throws Exception
    {
        Path file = folder.resolve("trace.xml");
        // A directory at the file's path makes opening the writer fail.
        Files.createDirectory(file);
        TraceLogger tracer = new TraceLogger(2, file.toString(), false);
        assertThrows(Exception.class, () -> trace(tracer));
        Files.delete(file);
        // Once the directory is gone, the same tracer opens the file and traces, so the failed
        // open left no broken writer in place.
        assertTrue(trace(tracer).startsWith("<trace><op id="));
    }
}
