package serial;

import reflect.TypeToken;

public interface TypeAdapterFactory {
    TypeAdapter create(JsonContext context, TypeToken type);
}
