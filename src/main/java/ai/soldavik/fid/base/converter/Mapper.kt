package ai.soldavik.fid.base.converter

import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.jvmErasure

/**
 * Copies the source's properties onto a new target (built with its no-arg constructor) by name.
 * A name mapper points a target property at a source property of another name. A field mapper,
 * keyed by target property name, converts the value first (null included); when the source has no
 * such property, the field mapper gets the whole source object. A value that cannot go into its
 * target property (null into a non-null one, or another type) leaves that property as it was.
 */
class Mapper<S : Any, T : Any>(
    private val sourceClass: KClass<S>,
    private val targetClass: KClass<T>
) : (S) -> T {

    val fieldMappers = mutableMapOf<String, (Any?) -> Any?>()
    private val nameMappers = mutableMapOf<String, String>()

    @Suppress("UNCHECKED_CAST")
    fun <R, V> addFieldMapper(property: KProperty1<T, V>, mapper: (R) -> V) {
        fieldMappers[property.name] = mapper as (Any?) -> Any?
    }

    fun <TT, SS> addNameMapper(property: KProperty1<TT, *>, source: () -> KProperty1<SS, *>) {
        nameMappers[property.name] = source().name
    }

    override fun invoke(source: S): T {
        val target = targetClass.createInstance()
        val sourceProperties = sourceClass.memberProperties.associateBy { it.name }
        for (property in targetClass.memberProperties) {
            if (property !is KMutableProperty1<T, *>) continue
            val sourceProperty = sourceProperties[nameMappers[property.name] ?: property.name]
            val fieldMapper = fieldMappers[property.name]
            val value: Any? = when {
                sourceProperty != null -> sourceProperty.apply { isAccessible = true }.get(source)
                fieldMapper != null -> source
                else -> continue
            }
            val mapped = if (fieldMapper != null) fieldMapper(value) else value
            val type = property.returnType
            if (if (mapped == null) !type.isMarkedNullable else !type.jvmErasure.isInstance(mapped)) continue
            property.isAccessible = true
            property.setter.call(target, mapped)
        }
        return target
    }

    companion object {
        fun <S, T> listMapper(itemMapper: (S) -> T): (List<S>?) -> List<T>? = { list -> list?.map(itemMapper) }
    }
}
