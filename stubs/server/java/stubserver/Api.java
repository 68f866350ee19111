// Backend replacement (stubs/server): an endpoint group. Each group is one class in package
// stubserver whose name ends in "Api", with a public no-argument constructor; the Server finds
// them by itself when it starts (no list to edit) and calls register, which adds the group's
// endpoints with server.on("name.do", handler).
package stubserver;

public interface Api {
	void register(Server server);
}
