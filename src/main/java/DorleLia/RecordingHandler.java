package DorleLia;

final class RecordingHandler extends CommandHandler {
  private final Recorder recorder;

  public RecordingHandler(Session context,
      CommandNode ast,
      Recorder recorder) {
    super(context, ast);
    this.recorder = recorder;
  }

  @Override
  public HandlerResult handle(TypedValue typeAndText)
      throws Exception {
    // Logs the type name and text at level 2. Only the text is passed to the recorder, and the
    // result is always empty.
    session.log(2, command.getName(), TypedValue.typeName(typeAndText.getType()) + " " + typeAndText.getText());

    recorder.record(typeAndText.getText());

    return new EmptyResult();
  }
}
