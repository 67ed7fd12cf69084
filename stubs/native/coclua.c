/* Stand-in for the engine's native library libcoclua: empty, so that System.loadLibrary("coclua") succeeds. */
void coclua_stand_in(void) {}
