package DorleLia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SquareRequestTest {

    @Test
    void endpointTableGivesPathsPerTableAndOperation() {
        EndpointRegistry.initEndpoints();
        assertArrayEquals(new String[]{"bank-accounts", "bank-accounts/{id}"},
                EndpointRegistry.endpoints.get("bankaccounts").get(StatementType.SELECT));
        assertNull(EndpointRegistry.endpoints.get("nosuchtable"));
        assertNull(EndpointRegistry.endpoints.get("bankaccounts").get(StatementType.DELETE));
    }
}
