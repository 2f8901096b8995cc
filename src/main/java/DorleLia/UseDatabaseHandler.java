/*
 * Handles a use-database command: logs the command, then either sets the session's current
 * database to the catalog's resolved entry and answers OK, or logs the failure and answers error
 * 1049 with SQLSTATE 42000 when the name is unknown.
 */
package DorleLia;

final class UseDatabaseHandler extends CommandHandler {
    public UseDatabaseHandler(ServerConnection connection, ServerContext context) {
        super(connection, context);
    }

    @Override
    public CommandResponse execute(CommandPacket packet) throws Exception {
        server.log(2, super.session.getId(), CommandPacket.commandName(packet.getCommand()) + " " + packet.getArgument());
        if (super.session.databaseExists(packet.getArgument())) {
            // Stores the catalog's resolved entry for the name, not the raw argument text.
            super.session.getState().currentDatabase = super.session.getServer().catalog.resolve(packet.getArgument());
            OkPacket okPacket = new OkPacket(0, 0, 0, Messages.localize("Database Changed."));
            return new OkResponse(super.session, okPacket, false);
        } else {
            String message = Messages.format("Unknown database '{0}'.", new Object[]{packet.getArgument()});
            server.log(0, super.session.getId(), message);
            return new ErrorResponse(super.session, new ErrorPacket(1049, "42000", message));
        }
    }
}
