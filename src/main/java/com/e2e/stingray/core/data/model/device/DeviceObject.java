package com.e2e.stingray.core.data.model.device;

import com.e2e.stingray.core.data.model.Model;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

/**
 * A device object with its data. The data values are the stored document's own fields; the id is
 * stored by the subclass, as "_id".
 */
public abstract class DeviceObject extends Model {
    @JsonIgnore
    private final String id;
    @JsonIgnore
    private final Map<String, Object> data = new HashMap<>();

    protected DeviceObject(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Boolean getDataAsBoolean(String key) {
        Object value = data.get(key);
        return value == null || value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString());
    }

    public String getDataAsString(String key) {
        Object value = data.get(key);
        return value != null ? value.toString() : null;
    }

    @JsonAnySetter
    public void setData(String key, Object value) {
        data.put(key, value);
    }

    @JsonAnyGetter
    private Map<String, Object> getData() {
        return data;
    }
}
