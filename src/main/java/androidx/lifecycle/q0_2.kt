/*
 * Runs one of many unrelated zero-argument computations, chosen by the integer x, on the single
 * captured value y, and returns the result as Any?. Each branch casts y to the type it needs, so
 * pairing an x with a y of another type throws ClassCastException when invoked. Branch 0 supplies
 * the SavedStateHandlesVM for SavedStateHandlesProvider's lazy d. Other branches build reflection
 * accessors, map hashes, messages, render options, type-alias constructors, member scopes and
 * annotation argument maps. Any x outside 0–28 falls to the last branch, which removes a file
 * path.
 */
package androidx.lifecycle

import annotations.AnnotationSets
import annotations.ClassLookup
import annotations.EnumEntry
import backend.BackendConfig
import builtins.KnownNames
import classfilter.ClassFilters
import classifiers.TypedClassifier
import compactcollections.SmallLists
import constants.EnumValue
import credentialerrors.UnsupportedFeatureException
import credentials.CredentialCallback
import descriptorimpl.AliasConstructorDescriptor
import descriptorimpl.AliasDescriptor
import descriptorimpl.FunctionDescriptorBase
import descriptorimpl.LazyMembersOwner
import descriptorimpl.ReceiverParameter
import descriptors.CallableMember
import descriptors.FunctionMember
import descriptors.Modality
import descriptors.ScopeHolder
import deserialization.ClassDataIndex
import diagnostics.Failures
import files.OpenFiles
import javaannotations.AnnotationMapper
import javaannotations.ArgumentNames
import javaannotations.ListArgumentAnnotation
import javaannotations.SingleArgumentAnnotation
import javamodel.ArrayArgument
import javamodel.EnumArgument
import jvmbuiltins.BuiltinsProvider
import jvmbuiltins.BuiltinsSettings
import model.ValueHolder
import naming.ClassRef
import naming.NamePrefixes
import naming.SimpleName
import network.RequestTimeout
import receivers.ContextReceiverValue
import refinement.Refiner
import reflection.Property0
import reflection.Property0Accessor
import reflection.Property1
import reflection.Property1Accessor
import reflection.Property2
import reflection.Property2Accessor
import reflection.ReflectedElement
import reflection.ReflectedType
import reflection.ReflectionUtils
import reflection.TypeParameterRef
import rendering.OptionProperty
import rendering.RenderOptions
import rendering.Renderer
import resolve.OverrideResolver
import resolve.ReceiverFactory
import scopes.ClassMemberScope
import scopes.DerivedScope
import scopes.MemberScope
import scopes.OverrideCollector
import scopes.WrappingScope
import scopeutil.ScopeDefaults
import support.Source
import support.SourceHandle
import types.Projection
import types.TypeOps
import types.TypeSubstitutor
import types.Variance
import viewmodel.ModelProvider

import java.io.File
import java.lang.reflect.Modifier
import java.util.Collections
import kotlin.jvm.internal.Lambda

/** Zero-argument computation selected by [x]; [y] is the value it works on. */
class q0_2(@JvmField val y: Any?, @JvmField val x: Int) :
    Lambda<Any?>(0),
    () -> Any? {
    /**
     * Every call reruns the selected branch and keeps no result, so any caching, such as the lazy
     * in SavedStateHandlesProvider, is left to the caller.
     */
    override fun invoke(): Any? =
        when (x) {
            // Asks a ModelProvider over the owner, with an o0_2 factory, for the
            // SavedStateHandlesVM under a fixed key; SavedStateHandlesProvider casts the result to
            // that type.
            0 -> ModelProvider(y as ViewModelStoreOwner, o0_2()).get(
                    SavedStateHandlesVM::class.java,
                    "androidx.lifecycle.internal.SavedStateHandlesVM"
                )
            1 -> ReflectionUtils.convert((y as ReflectedElement).descriptor())
            2 -> Property0Accessor(y as Property0)
            3 -> Property1Accessor(y as Property1)
            4 -> Property2Accessor(y as Property2)
            // Wraps each upper bound of the type parameter's descriptor in a ReflectedType with a
            // null second argument, keeping the order of the bounds.
            5 ->
                (y as TypeParameterRef)
                    .descriptor
                    .upperBounds
                    .map { ReflectedType(it, null) }
            6 -> (y as ValueHolder).value
            // Hashes a map so that array values count by content rather than by identity; because
            // the per-entry hashes are added, entry order does not change the result.
            7 ->
                (y as Map<*, *>)
                    .asIterable()
                    .fold(0) { acc, (key, value) ->
                        key as String
                        // Primitive and object arrays use contentHashCode; any other value uses
                        // hashCode, and a null value throws at the !!.
                        val valueHash =
                            when (value) {
                                is BooleanArray -> value.contentHashCode()
                                is CharArray -> value.contentHashCode()
                                is ByteArray -> value.contentHashCode()
                                is ShortArray -> value.contentHashCode()
                                is IntArray -> value.contentHashCode()
                                is FloatArray -> value.contentHashCode()
                                is LongArray -> value.contentHashCode()
                                is DoubleArray -> value.contentHashCode()
                                is Array<*> -> value.contentHashCode()
                                else -> value!!.hashCode()
                            }
                        // Multiplication binds before xor, so each entry adds valueHash xor
                        // (keyHash*127); for example, keyHash 1 and valueHash 2 give 2 xor 127 =
                        // 125. The Int sum wraps on overflow.
                        acc + (valueHash xor key.hashCode() * 127)
                    }
            // Builds a warning that embeds the URL taken from the config.
            8 -> "You are using a non HTTPS supabase url (${(y as BackendConfig).url})."
            9 -> y as List<*>
            10 -> SourceHandle(y as Source)
            11 -> {
                val provider = y as BuiltinsProvider
                val factory = provider.settingsFactory
                // The settings factory can be used once: it is invoked and then cleared, so a
                // second run of this branch reports a failure and returns null.
                if (factory != null) {
                    val settings = factory.invoke() as BuiltinsSettings
                    provider.settingsFactory = null
                    settings
                } else {
                    Failures.report("JvmBuiltins instance has not been initialized properly")
                    null
                }
            }
            // Builds the member scope by passing Refiner.DEFAULT to the holder's stored factory.
            12 -> ((y as ScopeHolder).scopeFactory as (Any?) -> Any?).invoke(Refiner.DEFAULT) as MemberScope
            13 -> {
                // Makes a locked copy of the renderer's options and returns a new Renderer over
                // it; the source options are only read.
                val source = (y as Renderer).options
                val copy = RenderOptions()
                // Copies each non-static OptionProperty field by reflection; fields of other types
                // keep the values that RenderOptions() gave them.
                RenderOptions::class.java.declaredFields.forEach { field ->
                    if (!Modifier.isStatic(field.modifiers)) {
                        field.isAccessible = true
                        val property = field.get(source) as? OptionProperty
                        if (property != null) {
                            field.name.startsWith("is")
                            // Reference to the field's getter; the object itself is not kept.
                            kotlin.jvm.internal.y_2(
                                RenderOptions::class,
                                field.name,
                                "get${field.name.replaceFirstChar { it.uppercaseChar() }}"
                            )
                            // Each copied field gets a new OptionProperty tied to the copy and
                            // holding the source value, so the two option objects share no
                            // property holders.
                            field.set(copy, OptionProperty(property.value, copy))
                        }
                    }
                }
                // Appends the two known hidden annotation names to whatever the copied list
                // already held.
                copy.setHiddenAnnotations(
                    copy.hiddenAnnotations() +
                        listOf(KnownNames.HIDDEN_TYPE_ANNOTATION, KnownNames.HIDDEN_PARAMETER_ANNOTATION)
                )
                // Locking comes last, after every field and the hidden annotations have been set
                // on the copy.
                copy.locked = true
                Renderer(copy)
            }
            14 -> {
                // Resolves the class for the lookup key in the lookup's module and returns its
                // default type.
                val lookup = y as ClassLookup
                lookup.module.findClass(lookup.key).defaultType()
            }
            15 -> (y as Projection).type()
            16 -> {
                val invariant = Variance.INVARIANT
                // Builds a constructor for the type alias from each constructor of the class it
                // expands to; with no expanded class the result is an empty list.
                val alias = y as AliasDescriptor
                var constructors: List<Any?> = emptyList()
                val expandedClass = alias.expandedClass()
                if (expandedClass != null) {
                    val list = ArrayList<Any?>()
                    for (original in expandedClass.constructors()) {
                        // created stays null whenever substitution of the constructor or of its
                        // value parameters returns null, and such constructors are dropped.
                        var created: Any? = null
                        val storage = alias.storage
                        val emptyAnnotations = AnnotationSets.EMPTY
                        // Built from the alias's expanded type and applied to the original
                        // constructor, its value parameters and its receiver types.
                        val substitutor =
                            if (alias.expandedClass() == null) null
                            else TypeSubstitutor.create(alias.expandedType())
                        if (substitutor != null) {
                            val substituted = original.substitute(substitutor)
                            if (substituted != null) {
                                // The new descriptor points at the alias and at the substituted
                                // constructor, keeps the original's annotations and kind, and uses
                                // the alias's source.
                                val aliasConstructor =
                                    AliasConstructorDescriptor(
                                        storage,
                                        alias,
                                        substituted,
                                        null,
                                        original.annotations,
                                        original.kind(),
                                        alias.source()
                                    )
                                val valueParameters =
                                    FunctionDescriptorBase.substituteValueParameters(
                                        aliasConstructor,
                                        original.valueParameters(),
                                        substitutor,
                                        false,
                                        false,
                                        null
                                    )
                                if (valueParameters != null) {
                                    // Combines the substituted owner's type with the alias's
                                    // default type through TypeOps.attach.
                                    val returnType =
                                        TypeOps.attach(
                                            TypeOps.toSimple(substituted.owner.ownType()),
                                            (alias as TypedClassifier).defaultType()
                                        )
                                    // An extension receiver is recreated only when the original
                                    // has one, with its type substituted as invariant and with no
                                    // annotations.
                                    val receiver = original.extensionReceiver
                                    val extensionReceiver =
                                        if (receiver != null)
                                            ReceiverFactory.createExtensionReceiver(
                                                aliasConstructor,
                                                substitutor.substitute(receiver.type, invariant),
                                                emptyAnnotations
                                            )
                                        else null
                                    val ownerClass = alias.expandedClass()
                                    // Context receivers are named by position, so the one at index
                                    // 1 gets RECEIVER_PREFIX followed by "_1"; each keeps its
                                    // custom label.
                                    val contextReceivers =
                                        if (ownerClass != null) {
                                            original.contextReceivers().mapIndexed { index, contextReceiver ->
                                                val substitutedType =
                                                    substitutor.substitute(contextReceiver.type, invariant)
                                                val label =
                                                    (contextReceiver.receiverValue() as ContextReceiverValue)
                                                        .customLabel()
                                                ReceiverParameter(
                                                    ownerClass,
                                                    ContextReceiverValue(ownerClass, substitutedType, label),
                                                    emptyAnnotations,
                                                    SimpleName.identifier(NamePrefixes.RECEIVER_PREFIX + "_" + index)
                                                )
                                            }
                                        } else {
                                            emptyList()
                                        }
                                    // Uses the alias's own type parameters and visibility, FINAL
                                    // modality and null for the second argument.
                                    aliasConstructor.initialize(
                                        extensionReceiver,
                                        null,
                                        contextReceivers,
                                        alias.declaredTypeParameters(),
                                        valueParameters,
                                        returnType,
                                        Modality.FINAL,
                                        alias.visibility
                                    )
                                    created = aliasConstructor
                                }
                            }
                        }
                        if (created != null) {
                            list.add(created)
                        }
                    }
                    constructors = list
                }
                constructors
            }
            // Reads the owner's lazy member list, which is computed on first access.
            17 -> (y as LazyMembersOwner).members.value as List<*>
            // Reports an unsupported-feature error to the callback instead of returning a value;
            // the branch yields Unit.
            18 -> {
                (y as CredentialCallback).onError(
                    UnsupportedFeatureException("Your device doesn't support credential manager")
                )
                Unit
            }
            // For example, a millis of 5000 gives "Request timed out after 5000 ms".
            19 -> "Request timed out after ${(y as RequestTimeout).millis} ms"
            20 -> "Request failed with ${y as Exception}"
            21 -> {
                // Builds a class scope's functions: its declared ones, followed by the overrides
                // generated from everything inherited from its supertypes.
                val scope = y as ClassMemberScope
                val declaredFunctions = scope.declaredFunctions()
                val generated = ArrayList<Any?>(3)
                val owner = scope.owner
                val supertypes = owner.typeConstructor().supertypes()
                val inherited = ArrayList<Any?>()
                // Collects the contributed descriptors of every supertype's member scope, passing
                // null and 3 to ScopeDefaults.
                for (supertype in supertypes) {
                    inherited.addAll(
                        ScopeDefaults.contributedDescriptors(supertype.memberScope(), null, 3) as Iterable<Any?>
                    )
                }
                inherited
                    .filterIsInstance<CallableMember>()
                    .groupBy { it.name }
                    .forEach { (name, members) ->
                        members
                            .groupBy { it is FunctionMember }
                            .forEach { (isFunction, group) ->
                                val resolver = OverrideResolver.DEFAULT
                                // Members are grouped by name, then split into functions and
                                // non-functions; only function groups are matched against declared
                                // functions of the same name. For example, two inherited foo
                                // functions and a declared foo form one call.
                                val declared: Collection<Any?> =
                                    if (isFunction) {
                                        declaredFunctions.filter { (it as FunctionMember).name == name }
                                    } else {
                                        emptyList()
                                    }
                                // generated is handed to the collector, and its contents are what
                                // the branch appends after the declared functions.
                                resolver.generateOverrides(
                                    name,
                                    group,
                                    declared,
                                    owner,
                                    OverrideCollector(generated, scope)
                                )
                            }
                    }
                // Declared functions come first, then the generated members passed through
                // SmallLists.compact.
                declaredFunctions + SmallLists.compact(generated)
            }
            // Calls the stored function and, if the scope it returns is a WrappingScope, returns
            // its inner scope; only one level is unwrapped.
            22 -> ((y as () -> Any?).invoke() as MemberScope).let { if (it is WrappingScope) it.inner() else it }
            // Passes all descriptors of the base scope, with the same null and 3 arguments, to the
            // derived scope's transform.
            23 -> (y as DerivedScope).let { it.transform(ScopeDefaults.contributedDescriptors(it.baseScope, null, 3)) }
            24 -> TypeSubstitutor((y as TypeSubstitutor).substitution)
            25 -> {
                // Lists the settings as strings: the global label, an optional "under-migration:"
                // entry, then one "@key:label" per annotation in map order. For example, global G,
                // no migration and {A: S} give [G, @A:S].
                val settings = y as StrictnessSettings
                buildList {
                    add(settings.global.label)
                    val migration = settings.migration
                    if (migration != null) {
                        add("under-migration:" + migration.label)
                    }
                    for ((key, value) in settings.perAnnotation) {
                        add("@" + key + ":" + value.label)
                    }
                }.toTypedArray()
            }
            26 -> {
                // A single enum argument maps to an ENTRY value of the mapped enum class when its
                // name is in enumEntriesByName; any other argument, or an unknown name, yields an
                // empty map.
                val argument = (y as SingleArgumentAnnotation).argument
                val enumArgument = argument as? EnumArgument
                val entry =
                    if (enumArgument != null) {
                        (AnnotationMapper.enumEntriesByName as Map<*, *>)[
                            SimpleName.identifier(enumArgument.entry.name).asString()
                        ] as EnumEntry?
                    } else {
                        null
                    }
                val value =
                    if (entry != null) {
                        EnumValue(
                            ClassRef.topLevel(KnownNames.MAPPED_ENUM_CLASS),
                            SimpleName.identifier(entry.name)
                        )
                    } else {
                        null
                    }
                (if (value != null) Collections.singletonMap(ArgumentNames.ENTRY, value) else null)
                    ?: emptyMap<Any?, Any?>()
            }
            27 -> {
                // An array argument maps all its elements and an enum argument maps as a one-item
                // list; any other argument, or a null mapping, yields an empty map.
                val argument = (y as ListArgumentAnnotation).argument
                val mapped =
                    when (argument) {
                        is ArrayArgument -> AnnotationMapper.mapArguments(argument.elements())
                        is EnumArgument -> AnnotationMapper.mapArguments(listOf(argument))
                        else -> null
                    }
                (if (mapped != null) Collections.singletonMap(ArgumentNames.LIST, mapped) else null)
                    ?: emptyMap<Any?, Any?>()
            }
            // Returns the short names of indexed classes whose relative name has the root as
            // parent, skipping ClassFilters.EXCLUDED; the order follows the map's insertion order.
            28 ->
                ((y as ClassDataIndex).classData.byClassRef as LinkedHashMap<*, *>)
                    .keys
                    .filter {
                        val ref = it as ClassRef
                        ref.relativeName.parent().isRoot() && ref !in ClassFilters.EXCLUDED
                    }
                    .map { (it as ClassRef).shortName() }
            else ->
                {
                    // Any x outside 0–28 lands here: the file's absolute path is removed from
                    // OpenFiles.paths while OpenFiles.LOCK is held.
                    val lock = OpenFiles.LOCK
                    val file = y as File
                    synchronized(lock) { OpenFiles.paths.remove(file.absolutePath) }
                    Unit
                }
        }
}
