package DorleLia;

final class RecordingHandler extends CommandHandler {
  private final Recorder recorder;

  public RecordingHandler(ServerConnection context,
      ServerContext ast,
      Recorder recorder) {
    super(context, ast);
    this.recorder = recorder;
  }

  @Override
  public CommandResponse execute(CommandPacket typeAndText)
      throws Exception {
    // Logs the type name and text at level 2. Only the text is passed to the recorder, and the
    // result is always empty.
    logger.log(2, session.getId(), CommandPacket.commandName(typeAndText.getCommand()) + " " + typeAndText.getArgument());

    recorder.record(typeAndText.getArgument());

    return new EmptyResult();
  }
}
