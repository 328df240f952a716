/*
 * Keyed property store behind the chart settings classes: values sit in a HashMap, each
 * putProperty reports old and new value to PropertyChangeSupport listeners unless events are
 * suspended, and subclasses supply defaults through initDefaultValues.
 */
package com.fenvetro.toschart.facade.properties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

public class ChartProperties {
    private final Map<String, Object> properties;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private boolean suspendEvents;

    public ChartProperties() {
        this.properties = new HashMap<>();
        // init default values with the subclass
    }

    /**
     * Sets a reasonable default values for properties within this group.
     */
    protected void initDefaultValues() {
    }

    protected void putProperty(String propertyName, Object newValue) {
        // The map is updated before the event, so listeners reading back see the new value;
        // PropertyChangeSupport skips the event when old and new are equal and non-null.
        Object oldValue = properties.put(propertyName, newValue);

        if (!suspendEvents) {
            firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    public final void resetToDefault() {
        // Clearing fires no events; the default puts that follow do, unless events are suspended.
        properties.clear();
        initDefaultValues();
    }

    public Object getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    public boolean getBooleanProperty(String properyName) {
        Boolean value = (Boolean) getProperty(properyName);
        // A missing key reads as false; a non-Boolean value makes the cast throw.
        return value != null ? value : false;
    }

    public void suspendEvents(boolean doSuspend) {
        suspendEvents = doSuspend;
    }

    public boolean isSuspendEvents() {
        return suspendEvents;
    }

    protected final Map<String, Object> getPropertiesMap() {
        // This is the live map, so subclass writes here bypass change events.
        return properties;
    }

    public Map<String, Object> getPropertiesCopy() {
        // Shallow copy: changing it leaves this store alone, but mutable values are shared.
        return new HashMap<>(getPropertiesMap());
    }

    public void initFromMap(Map<String, Object> newProperties) {
        resetToDefault();

        // putAll writes straight into the map, so loaded values replace defaults without firing
        // any event.
        properties.putAll(newProperties);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.removePropertyChangeListener(propertyName, listener);
    }

    public void removeAllListeners() {
        // Named listeners come back from getPropertyChangeListeners as proxies, which the remove
        // call unwraps, so they are removed too.
        for (PropertyChangeListener listener : support.getPropertyChangeListeners())
            support.removePropertyChangeListener(listener);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        support.firePropertyChange(propertyName, oldValue, newValue);
    }

    protected void firePropertyChange(PropertyChangeEvent evt) {
        support.firePropertyChange(evt);
    }

}
