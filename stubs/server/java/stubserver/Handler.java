// Backend replacement (stubs/server): one endpoint. Returns a Map (sent as JSON; give it a
// resultCode, see Reply), a Raw (sent as is) or a String (sent as JSON text). A Reply.Failure
// thrown answers its code; any other exception answers resultCode 500 and is logged on stderr.
package stubserver;

public interface Handler {
	Object handle(Request r) throws Exception;
}
