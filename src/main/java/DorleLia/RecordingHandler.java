/*
 * Command handler that logs each command at level 2 with its session id, name and argument, passes
 * the argument to the Recorder and replies with an empty result.
 */
package DorleLia;

final class RecordingHandler extends CommandHandler {
  private final Recorder recorder;

  public RecordingHandler(ServerConnection connection,
      ServerContext context,
      Recorder recorder) {
    super(connection, context);
    this.recorder = recorder;
  }

  @Override
  public CommandResponse execute(CommandPacket packet)
      throws Exception {
    server.log(2, session.getId(), CommandPacket.commandName(packet.getCommand()) + " " + packet.getArgument());

    recorder.record(packet.getArgument());

    return new EmptyResult();
  }
}
