/*
 * Rebuilds objects from a Parcel for kinds 0 to 28 plus a fallback, with the kind number fixed at
 * construction choosing the type, and allocates arrays of that same type. Most kinds read a framed
 * record: an end position from ParcelReader.readHeaderEnd, then a loop of field headers whose low
 * 16 bits pick a field. Unknown ids go to ParcelReader.skipField, and ParcelReader.ensureAtEnd is
 * called once the loop stops. Kinds 3, 5, 6, 9, 11, 22, 26 and 28 read bare values with no framing
 * instead. Kinds 10, 13, 14 and 24 read nested objects through other types' CREATOR fields.
 * createFromParcel and newArray must agree kind by kind.
 */
package parcel.codec;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.common.Transport;

import entry.IndexedName;
import reader.ParcelReader;
import restore.RestoredState;

import java.util.ArrayList;

/**
 * One class serves many types: the int kind picks the branch, and T is fixed by the declaration at
 * the use site, as in CoseAlgorithmId's new ParcelableCreator<>(22).
 */
public final class ParcelableCreator<T extends Parcelable> implements Parcelable.Creator<T> {

    /**
     * Set once by the constructor with no range check, and read on every call. Any value outside 0
     * to 28 falls to the default branches, which deal in RestoredState.
     */
    public final int kind;

    public ParcelableCreator(final int kind) {
        this.kind = kind;
    }

    /**
     * Every branch returns directly, so the Parcel is left wherever that branch's reads stopped,
     * and the caller continues from there.
     */
    @Override
    public T createFromParcel(final Parcel in) {
        // The result casts to T are unchecked and erased, so a kind whose type does not match T
        // fails only later, where the caller uses the value as T.
        switch (kind) {
            case 0 -> {
                // Fields may arrive in any order. Id 2 is a string, id 3 a byte array and id 4 a
                // list built with Transport.CREATOR, while id 1 is not mapped and is skipped. An
                // absent field leaves its variable null, and a repeated id overwrites the earlier
                // value, so the last occurrence wins.
                final int end = ParcelReader.readHeaderEnd(in);
                String guid = null;
                byte[] pairs = null;
                ArrayList<Transport> transports = null;
                // The loop stops only once dataPosition reaches end, so every field, known or not,
                // has to be consumed by one of the calls in the switch.
                while (in.dataPosition() < end) {
                    final int f = in.readInt();
                    // The (char) cast keeps the low 16 bits of the header, so a header of
                    // 0x00080002 selects case 2. The full header f is still passed to the reader
                    // call.
                    switch ((char) f) {
                        case 2 -> guid = ParcelReader.readString(f, in);
                        case 3 -> pairs = ParcelReader.readByteArray(f, in);
                        case 4 -> transports = ParcelReader.readTypedList(in, f, Transport.CREATOR);
                        default -> ParcelReader.skipField(f, in);
                    }
                }
                // Called with the end position once the loop has stopped at or past it, and before
                // the object is built.
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new CredentialItem(guid, pairs, transports);
                return result;
            }
            case 1 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                String guid = null;
                Integer integer = null;
                while (in.dataPosition() < end) {
                    final int f = in.readInt();
                    switch ((char) f) {
                        case 2 -> guid = ParcelReader.readString(f, in);
                        // Read as an Integer object, so an item without field 3 gets null, not 0.
                        case 3 -> integer = ParcelReader.readIntegerObject(f, in);
                        default -> ParcelReader.skipField(f, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new IntegerItem(guid, integer);
                return result;
            }
            case 2 -> {
                // Three string fields, ids 2, 3 and 4, map in that order to the three Retrier
                // constructor arguments; any missing one stays null.
                final int end = ParcelReader.readHeaderEnd(in);
                String guid = null;
                String oper = null;
                String requestId = null;
                while (in.dataPosition() < end) {
                    final int i = in.readInt();
                    switch ((char) i) {
                        case 2 -> guid = ParcelReader.readString(i, in);
                        case 3 -> oper = ParcelReader.readString(i, in);
                        case 4 -> requestId = ParcelReader.readString(i, in);
                        default -> ParcelReader.skipField(i, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new Retrier(guid, oper, requestId);
                return result;
            }
            case 3 -> {
                // A bare string with no field framing. A null from readString is passed to
                // ParsedToken.parse unchanged, unlike kind 5.
                final String s_ = in.readString();
                final ParsedToken s;
                try {
                    s = ParsedToken.parse(s_);
                } catch (ParsedTokenException e) {
                    // On a parse failure the exception goes to b_2.o, and if that call returns,
                    // the creator returns null, so readers of kind 3 can get null instead of an
                    // object.
                    com.google.firebase.messaging.b_2.o(e);
                    return null;
                }
                @SuppressWarnings("unchecked")
                final T result = (T) s;
                return result;
            }
            case 4 -> {
                // Field ids do not follow constructor order. content is id 2 but the last argument
                // to BlobStringItem, while type, id and path are ids 3, 4 and 5.
                final int end = ParcelReader.readHeaderEnd(in);
                String type = null;
                String id = null;
                String path = null;
                byte[] content = null;
                while (in.dataPosition() < end) {
                    final int f = in.readInt();
                    switch ((char) f) {
                        case 2 -> content = ParcelReader.readByteArray(f, in);
                        case 3 -> type = ParcelReader.readString(f, in);
                        case 4 -> id = ParcelReader.readString(f, in);
                        case 5 -> path = ParcelReader.readString(f, in);
                        default -> ParcelReader.skipField(f, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new BlobStringItem(type, id, path, content);
                return result;
            }
            case 5 -> {
                final String s_ = in.readString();
                final ParsedKeyId s;
                try {
                    // A null string is replaced by the empty string first, so ParsedKeyId.parse is
                    // never handed null for this kind.
                    s = ParsedKeyId.parse(s_ != null ? s_ : "");
                } catch (ParsedKeyIdException e) {
                    com.google.firebase.messaging.b_2.o(e);
                    return null;
                }
                @SuppressWarnings("unchecked")
                final T result = (T) s;
                return result;
            }
            case 6 -> {
                // Same bare-string shape and null-on-failure path as kind 3, for
                // ParsedAttestation, with a null string passed through as read.
                final String s_ = in.readString();
                final ParsedAttestation s;
                try {
                    s = ParsedAttestation.parse(s_);
                } catch (ParsedAttestationException e) {
                    com.google.firebase.messaging.b_2.o(e);
                    return null;
                }
                @SuppressWarnings("unchecked")
                final T result = (T) s;
                return result;
            }
            case 7 -> {
                // Two string fields, ids 2 and 3, in constructor order; either may stay null.
                final int end = ParcelReader.readHeaderEnd(in);
                String a = null;
                String b = null;
                while (in.dataPosition() < end) {
                    final int f = in.readInt();
                    switch ((char) f) {
                        case 2 -> a = ParcelReader.readString(f, in);
                        case 3 -> b = ParcelReader.readString(f, in);
                        default -> ParcelReader.skipField(f, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new StringPairItem(a, b);
                return result;
            }
            case 8 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                // Only id 1, a boolean that stays false when absent. Kinds 15 and 25 read the same
                // layout but build BooleanFlagItem and BooleanWrapItem, so only the kind number
                // tells the three apart.
                boolean value = false;
                while (in.dataPosition() < end) {
                    final int f = in.readInt();
                    switch ((char) f) {
                        case 1 -> value = ParcelReader.readBoolean(f, in);
                        default -> ParcelReader.skipField(f, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new BooleanItem(value);
                return result;
            }
            case 9 -> {
                final String what = in.readString();
                final ParsedAddress got;
                try {
                    // Parse failure returns null after b_2.o, as in kinds 3, 5, 6 and 11.
                    got = ParsedAddress.parse(what);
                } catch (ParsedAddressException e) {
                    com.google.firebase.messaging.b_2.o(e);
                    return null;
                }
                @SuppressWarnings("unchecked")
                final T result = (T) got;
                return result;
            }
            case 10 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                // Id 1 holds a typed list whose elements come from ShortItem.CREATOR. Without that
                // field, ListItemA gets a null list rather than an empty one.
                ArrayList<ShortItem> itemList = null;
                while (in.dataPosition() < end) {
                    final int i = in.readInt();
                    switch ((char) i) {
                        case 1 -> itemList = ParcelReader.readTypedList(in, i, ShortItem.CREATOR);
                        default -> ParcelReader.skipField(i, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new ListItemA(itemList);
                return result;
            }
            case 11 -> {
                // Bare string for ParsedUri, with a null string passed through as in kind 3.
                final String s_ = in.readString();
                final ParsedUri s;
                try {
                    s = ParsedUri.parse(s_);
                } catch (ParsedUriException e) {
                    com.google.firebase.messaging.b_2.o(e);
                    return null;
                }
                @SuppressWarnings("unchecked")
                final T result = (T) s;
                return result;
            }
            case 12 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                // index comes from id 1 and stays 0 when absent. The two shorts under ids 2 and 3
                // arrive as full ints.
                int index = 0;
                short value = 0;
                short altValue = 0;
                while (in.dataPosition() < end) {
                    final int f = in.readInt();
                    switch ((char) f) {
                        case 1 -> index = ParcelReader.readInt(f, in);
                        case 2 -> {
                            // The size check is given 4 bytes before the read, then the int is
                            // narrowed to its low 16 bits. For example, 40000 becomes 40000 -
                            // 65536 = -25536, and 65537 becomes 1.
                            ParcelReader.ensureFieldSize(in, f, 4);
                            value = (short) in.readInt();
                        }
                        case 3 -> {
                            ParcelReader.ensureFieldSize(in, f, 4);
                            altValue = (short) in.readInt();
                        }
                        default -> ParcelReader.skipField(f, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new ShortItem(index, value, altValue);
                return result;
            }
            case 13 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                // Four optional nested objects under ids 1 to 4, each read through its own type's
                // CREATOR; any not present stays null.
                ListItemA itemList = null;
                BytePairItem itemPair = null;
                BooleanFlagItem itemFlag = null;
                BoolBytesItem itemBool = null;
                while (in.dataPosition() < end) {
                    final int i = in.readInt();
                    switch ((char) i) {
                        // The cast follows readParcelable, so a CREATOR that returned some other
                        // type would throw ClassCastException here.
                        case 1 -> itemList = (ListItemA) ParcelReader.readParcelable(in, i, ListItemA.CREATOR);
                        case 2 -> itemPair = (BytePairItem) ParcelReader.readParcelable(in, i, BytePairItem.CREATOR);
                        case 3 -> itemFlag = (BooleanFlagItem) ParcelReader.readParcelable(in, i, BooleanFlagItem.CREATOR);
                        case 4 -> itemBool = (BoolBytesItem) ParcelReader.readParcelable(in, i, BoolBytesItem.CREATOR);
                        default -> ParcelReader.skipField(i, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new CompositeItem(itemList, itemPair, itemFlag, itemBool);
                return result;
            }
            case 14 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                // Ten optional nested objects under ids 2 to 11; id 1 is not mapped and is skipped
                // like any unknown id. Constructor argument order equals field id order, so a new
                // field needs both a case and an argument in the matching position.
                SingleStringItem option1 = null;
                ListItemB option2 = null;
                BooleanItem option3 = null;
                ExtraItemA option4 = null;
                ExtraItemB option5 = null;
                ExtraItemC option6 = null;
                BooleanWrapItem option7 = null;
                ExtraItemD option8 = null;
                ExtraItemE option9 = null;
                BytePairList pairList = null;
                while (in.dataPosition() < end) {
                    final int i = in.readInt();
                    switch ((char) i) {
                        case 2 -> option1 = (SingleStringItem) ParcelReader.readParcelable(in, i, SingleStringItem.CREATOR);
                        case 3 -> option2 = (ListItemB) ParcelReader.readParcelable(in, i, ListItemB.CREATOR);
                        case 4 -> option3 = (BooleanItem) ParcelReader.readParcelable(in, i, BooleanItem.CREATOR);
                        case 5 -> option4 = (ExtraItemA) ParcelReader.readParcelable(in, i, ExtraItemA.CREATOR);
                        case 6 -> option5 = (ExtraItemB) ParcelReader.readParcelable(in, i, ExtraItemB.CREATOR);
                        case 7 -> option6 = (ExtraItemC) ParcelReader.readParcelable(in, i, ExtraItemC.CREATOR);
                        case 8 -> option7 = (BooleanWrapItem) ParcelReader.readParcelable(in, i, BooleanWrapItem.CREATOR);
                        case 9 -> option8 = (ExtraItemD) ParcelReader.readParcelable(in, i, ExtraItemD.CREATOR);
                        case 10 -> option9 = (ExtraItemE) ParcelReader.readParcelable(in, i, ExtraItemE.CREATOR);
                        // BytePairList.CREATOR is an IndexedParcelableCreator, not this class, so
                        // field 11 is decoded by that creator and then cast.
                        case 11 -> pairList = (BytePairList) ParcelReader.readParcelable(in, i, BytePairList.CREATOR);
                        default -> ParcelReader.skipField(i, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new ExtensionOutputs(
                        option1,
                        option2,
                        option3,
                        option4,
                        option5,
                        option6,
                        option7,
                        option8,
                        option9,
                        pairList
                );
                return result;
            }
            case 15 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                // Same one-boolean layout as kinds 8 and 25, built into BooleanFlagItem.
                boolean flag = false;
                while (in.dataPosition() < end) {
                    final int i = in.readInt();
                    switch ((char) i) {
                        case 1 -> flag = ParcelReader.readBoolean(i, in);
                        default -> ParcelReader.skipField(i, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new BooleanFlagItem(flag);
                return result;
            }
            case 16 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                // Two byte arrays under ids 1 and 2, passed in id order; either may be null.
                byte[] bytes = null;
                byte[] bytes2 = null;
                while (in.dataPosition() < end) {
                    final int i = in.readInt();
                    switch ((char) i) {
                        case 1 -> bytes = ParcelReader.readByteArray(i, in);
                        case 2 -> bytes2 = ParcelReader.readByteArray(i, in);
                        default -> ParcelReader.skipField(i, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new BytePairItem(bytes, bytes2);
                return result;
            }
            case 17 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                // A boolean under id 1 and bytes under id 2; when missing, they leave false and
                // null.
                boolean flag = false;
                byte[] bytes = null;
                while (in.dataPosition() < end) {
                    final int f = in.readInt();
                    switch ((char) f) {
                        case 1 -> flag = ParcelReader.readBoolean(f, in);
                        case 2 -> bytes = ParcelReader.readByteArray(f, in);
                        default -> ParcelReader.skipField(f, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new BoolBytesItem(flag, bytes);
                return result;
            }
            case 18 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                // Five byte arrays under ids 2 to 6, passed to FiveBlobItem in id order. Only the
                // case ids decide which slot a field fills, not the variable names.
                byte[] pin = null;
                byte[] pinRetries = null;
                byte[] clientData = null;
                byte[] pinUv = null;
                byte[] pinUvRetries = null;
                while (in.dataPosition() < end) {
                    final int f = in.readInt();
                    switch ((char) f) {
                        case 2 -> pin = ParcelReader.readByteArray(f, in);
                        case 3 -> pinRetries = ParcelReader.readByteArray(f, in);
                        case 4 -> clientData = ParcelReader.readByteArray(f, in);
                        case 5 -> pinUv = ParcelReader.readByteArray(f, in);
                        case 6 -> pinUvRetries = ParcelReader.readByteArray(f, in);
                        default -> ParcelReader.skipField(f, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new FiveBlobItem(pin, pinRetries, clientData, pinUv, pinUvRetries);
                return result;
            }
            case 19 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                // Three byte arrays under ids 2 to 4 and a string array under id 5, all in
                // constructor order.
                byte[] blob = null;
                byte[] blobRetries = null;
                byte[] credential = null;
                String[] stringArray = null;
                while (in.dataPosition() < end) {
                    final int f = in.readInt();
                    switch ((char) f) {
                        case 2 -> blob = ParcelReader.readByteArray(f, in);
                        case 3 -> blobRetries = ParcelReader.readByteArray(f, in);
                        case 4 -> credential = ParcelReader.readByteArray(f, in);
                        case 5 -> stringArray = ParcelReader.readStringArray(f, in);
                        default -> ParcelReader.skipField(f, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new BlobStringArrayItem(blob, blobRetries, credential, stringArray);
                return result;
            }
            case 20 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                // The wire order is int, string, int (ids 2, 3, 4), but IntStringItem takes both
                // ints first. So intB is passed ahead of value, and any change to the argument
                // list must keep this mapping.
                int intA = 0;
                String value = null;
                int intB = 0;
                while (in.dataPosition() < end) {
                    final int f = in.readInt();
                    switch ((char) f) {
                        case 2 -> intA = ParcelReader.readInt(f, in);
                        case 3 -> value = ParcelReader.readString(f, in);
                        case 4 -> intB = ParcelReader.readInt(f, in);
                        default -> ParcelReader.skipField(f, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new IntStringItem(intA, intB, value);
                return result;
            }
            case 21 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                String a = null;
                // A Boolean object gives three states: no field leaves null, a zero-size field
                // sets null, and otherwise the field is true or false.
                Boolean flag = null;
                String b = null;
                String c = null;
                while (in.dataPosition() < end) {
                    final int f = in.readInt();
                    switch ((char) f) {
                        case 2 -> a = ParcelReader.readString(f, in);
                        case 3 -> {
                            // A declared size of 0 means the field carries no value. Any other
                            // size goes to ParcelReader.ensureSize with 4, then any nonzero int
                            // reads as true, so 2 gives true and 0 gives false.
                            final int i = ParcelReader.readFieldSize(f, in);
                            if (i != 0) {
                                ParcelReader.ensureSize(in, i, 4);
                                flag = in.readInt() != 0;
                            } else {
                                flag = null;
                            }
                        }
                        case 4 -> b = ParcelReader.readString(f, in);
                        case 5 -> c = ParcelReader.readString(f, in);
                        default -> ParcelReader.skipField(f, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new OptionalBoolItem(a, flag, b, c);
                return result;
            }
            case 22 -> {
                // Reads the single int that CoseAlgorithmId.writeToParcel writes and looks it up
                // with fromCoseValue.
                final int code = in.readInt();
                final CoseAlgorithmId algorithm;
                try {
                    algorithm = CoseAlgorithmId.fromCoseValue(code);
                } catch (CoseException e) {
                    com.google.firebase.messaging.b_2.o(e);
                    // A code fromCoseValue rejects, such as one in neither enum, ends here with
                    // null after b_2.o, if that call returns.
                    return null;
                }
                @SuppressWarnings("unchecked")
                final T result = (T) algorithm;
                return result;
            }
            case 23 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                // fmt under id 1 is a long that stays 0 when absent, and it goes first to the
                // constructor, ahead of the byte arrays under ids 2 to 4.
                byte[] aaguid = null;
                byte[] credentialId = null;
                byte[] publicKey = null;
                long fmt = 0;
                while (in.dataPosition() < end) {
                    final int f = in.readInt();
                    switch ((char) f) {
                        case 1 -> fmt = ParcelReader.readLong(f, in);
                        case 2 -> aaguid = ParcelReader.readByteArray(f, in);
                        case 3 -> credentialId = ParcelReader.readByteArray(f, in);
                        case 4 -> publicKey = ParcelReader.readByteArray(f, in);
                        default -> ParcelReader.skipField(f, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new LongBlobsItem(fmt, aaguid, credentialId, publicKey);
                return result;
            }
            case 24 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                // Same shape as kind 10, but the list elements come from LongBlobsItem.CREATOR.
                ArrayList<LongBlobsItem> itemList = null;
                while (in.dataPosition() < end) {
                    final int i = in.readInt();
                    switch ((char) i) {
                        case 1 -> itemList = ParcelReader.readTypedList(in, i, LongBlobsItem.CREATOR);
                        default -> ParcelReader.skipField(i, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new ListItemB(itemList);
                return result;
            }
            case 25 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                // Same one-boolean layout as kinds 8 and 15, built into BooleanWrapItem.
                boolean flag = false;
                while (in.dataPosition() < end) {
                    final int i = in.readInt();
                    switch ((char) i) {
                        case 1 -> flag = ParcelReader.readBoolean(i, in);
                        default -> ParcelReader.skipField(i, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new BooleanWrapItem(flag);
                return result;
            }
            case 26 -> {
                // A bare int code with no framing, looked up through CodeValue.fromCode.
                final int code = in.readInt();
                final CodeValue value;
                try {
                    value = CodeValue.fromCode(code);
                } catch (CodeValueException exceptionMayBeIgnored) {
                    // Unlike the parse-based kinds, a rejected code does not become null: it
                    // reaches the caller of createFromParcel as an IllegalArgumentException
                    // wrapping the CodeValueException.
                    throw new IllegalArgumentException(exceptionMayBeIgnored);
                }
                @SuppressWarnings("unchecked")
                final T result = (T) value;
                return result;
            }
            case 27 -> {
                final int end = ParcelReader.readHeaderEnd(in);
                // A single string under id 2; id 1 and any other id are skipped.
                String value = null;
                while (in.dataPosition() < end) {
                    final int f = in.readInt();
                    switch ((char) f) {
                        case 2 -> value = ParcelReader.readString(f, in);
                        default -> ParcelReader.skipField(f, in);
                    }
                }
                ParcelReader.ensureAtEnd(end, in);
                @SuppressWarnings("unchecked")
                final T result = (T) new SingleStringItem(value);
                return result;
            }
            case 28 -> {
                // No framing: a string, then an int, read in that order. The constructor takes
                // them the other way round, as (index, name).
                String name = in.readString();
                // getClass() on a null name throws NullPointerException, so a missing name stops
                // decoding here, before the int is read.
                name.getClass();
                int index = in.readInt();
                @SuppressWarnings("unchecked")
                final T result = (T) new IndexedName(index, name);
                return result;
            }
            default -> {
                // Any kind not listed above passes the Parcel itself to the RestoredState
                // constructor; this method reads nothing for it.
                @SuppressWarnings("unchecked")
                final T result = (T) new RestoredState(in);
                return result;
            }
        }
    }

    /**
     * Allocates an array whose runtime element type is the class built for the same kind in
     * createFromParcel. Its size elements all start null, and a negative size throws
     * NegativeArraySizeException.
     */
    @Override
    public T[] newArray(final int size) {
        // Each case must name the same type as the matching case in createFromParcel, or arrays
        // and single objects of one creator would differ in type.
        switch (kind) {
            case 0 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new CredentialItem[size];
                return result;
            }
            case 1 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new IntegerItem[size];
                return result;
            }
            case 2 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new Retrier[size];
                return result;
            }
            case 3 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new ParsedToken[size];
                return result;
            }
            case 4 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new BlobStringItem[size];
                return result;
            }
            case 5 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new ParsedKeyId[size];
                return result;
            }
            case 6 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new ParsedAttestation[size];
                return result;
            }
            case 7 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new StringPairItem[size];
                return result;
            }
            case 8 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new BooleanItem[size];
                return result;
            }
            case 9 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new ParsedAddress[size];
                return result;
            }
            case 10 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new ListItemA[size];
                return result;
            }
            case 11 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new ParsedUri[size];
                return result;
            }
            case 12 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new ShortItem[size];
                return result;
            }
            case 13 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new CompositeItem[size];
                return result;
            }
            case 14 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new ExtensionOutputs[size];
                return result;
            }
            case 15 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new BooleanFlagItem[size];
                return result;
            }
            case 16 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new BytePairItem[size];
                return result;
            }
            case 17 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new BoolBytesItem[size];
                return result;
            }
            case 18 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new FiveBlobItem[size];
                return result;
            }
            case 19 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new BlobStringArrayItem[size];
                return result;
            }
            case 20 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new IntStringItem[size];
                return result;
            }
            case 21 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new OptionalBoolItem[size];
                return result;
            }
            case 22 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new CoseAlgorithmId[size];
                return result;
            }
            case 23 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new LongBlobsItem[size];
                return result;
            }
            case 24 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new ListItemB[size];
                return result;
            }
            case 25 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new BooleanWrapItem[size];
                return result;
            }
            case 26 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new CodeValue[size];
                return result;
            }
            case 27 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new SingleStringItem[size];
                return result;
            }
            case 28 -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new IndexedName[size];
                return result;
            }
            // Mirrors the default of createFromParcel, so any unknown kind yields RestoredState
            // arrays.
            default -> {
                @SuppressWarnings("unchecked")
                final T[] result = (T[]) new RestoredState[size];
                return result;
            }
        }
    }
}
