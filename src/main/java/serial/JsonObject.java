package serial;

import internal.MemberMap;

public final class JsonObject extends Jsonable {
    public final MemberMap members = new MemberMap();

    public final boolean equals(Object obj) {
        return obj == this || ((obj instanceof JsonObject) && ((JsonObject) obj).members.equals(this.members));
    }

    public final int hashCode() {
        return this.members.hashCode();
    }
}
