package com.fenvetro.toschart.model.xml;

import org.jetbrains.annotations.NonNls;

/**
 * Интерфейс конвертора для значения аргумента.
 * Позволяет на ходу заменить загружаемое (записываемое) значение конвертированным.
 * Этот конвертор используется при загрузке/записи конфигурации (grid.xml),
 * чтобы заменить значения параметров, изменивших тип, но сохранивших название.
 */

public abstract class ArgumentConvertor {

    protected final Class<?> targetClass;
    /** Name of method, which we stored in config */
    protected final String oldMethodName;
    /** Name of getter method, which we stored in config */
    private final String oldGetterName;
    /** Name of method, which we newed to set value for property */
    private final String newMethodName;
    private final Class<?> newValueClass;

    protected ArgumentConvertor(Class<?> targetClass, @NonNls String oldMethodName, @NonNls String newMethodName, Class<?> newValueClass) {
        this.targetClass = targetClass;
        this.oldMethodName = oldMethodName;
        this.newMethodName = newMethodName;
        // Regard 'set' prefix
        if (!oldMethodName.startsWith("set") || (newMethodName!=null && !newMethodName.startsWith("set"))) {
          throw new IllegalArgumentException("Illegal method name. Must starts with 'set'.");
        }
        oldGetterName = "get" + oldMethodName.substring("set".length());
        this.newValueClass = newValueClass;
    }

    /**
     * Конвертирует значение, ставшее ненужным после преобразования класса свойства.
     * Возвращает конвертированное значение, совместимое с новым классом.
     * @param target - объект, владелец свойства
     * @param oldValue - старое значение
     * @return - конвертированное значение
     */
    public abstract Object convertArgumentValue(Object target, Object oldValue);

    /**
     * Returns value for property in target object.
     * @param target - object
     * @return value for property.
     */
    public Object getArgumentValue(Object target) {
        // nothing to do need
        return null;
    }


    /**
     * Appropriate conversion can requires access method context (target ctor for example), but this method not provide it.
     * In this case we must handle conversion manually
     * @return true if we need to handle conversion manually, then {@link #convertArgumentValue} must return null
     */
    public boolean isManualHandling() {
        return false;
    }

    /**
     * Determines whether old method name and the class of target is matched to
     * the method, described in this convertor.
     * @param targetClass - technical name of real target class
     * @param oldMethodName - old name of property (set...)
     * @return {@code true} if we can convert other parameters of arg for the
     * specified method.
     */
    public boolean isMatch(Class<?> targetClass, String oldMethodName) {
        return this.targetClass.equals(targetClass) && this.oldMethodName.equals(oldMethodName);
    }

    /**
     * Determines whether we can obtain old getter name and the class of target is matched to
     * the method, described in this convertor.
     * @param targetClass - technical name of real target class
     * @param oldGetterName - old name of property (get...)
     * @return {@code true} if we can convert other parameters of arg for the
     * specified method.
     */
    public boolean isMatchGetter(Class<?> targetClass, String oldGetterName) {
        return this.targetClass.equals(targetClass) && this.oldGetterName.equals(oldGetterName);
    }

    /**
     * Check need for conversion for given value.
     * @param value - already old value or new value
     * @return true if need
     */
    public boolean isNeedConvertingForValue(Object value) {
        return value != null && value.getClass() != newValueClass ;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public String getOldMethodName() {
        return oldMethodName;
    }

    public String getOldGetterName() {
        return oldGetterName;
    }

    /**
     * Reuturns new method name for property oldMethodName
     * !!! oldMethodName not uses yet, we returns always the same method.
     * @param oldMethodName old name ('set...')
     * @return new name for method
     */
    public String getNewMethodName(String oldMethodName) {
        return newMethodName;
    }

    public Class<?> getNewValueClass() {
        return newValueClass;
    }
}
