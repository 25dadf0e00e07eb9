package pay.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用json数据解析转换
 * 
 */
public final class JsonUtil {
	/**
	 * Binds parsed org.json values onto Java objects by reflection. Read errors are swallowed, so
	 * missing or mismatched data gives nulls or default field values instead of an exception.
	 */
	private static class JsonBinder {
		private static Object toArray(JSONArray entity, Class type) {
			if (!JsonTypes.isJsonNull(entity) && (type != null)) {
				int idx = 0, size = entity.length();
				// type may be primitive, as for an int[]. Slots after an unreadable element keep
				// their default.
				Object array = Array.newInstance(type, size);

				// When the element type is itself an array or collection, each element must be a
				// JSONArray.
				boolean nested = (JsonTypes.isArrayType(type)) || (JsonTypes.isCollectionType(type));
				try {
					// stops at the first element that cannot be read
					while (idx < size) {
						Object element = readElement(entity, idx, type, nested);
						if (type.isPrimitive() && element instanceof Number) {
							element = inOwnType((Number) element, type);
						}
						Array.set(array, idx, element);
						idx++;
					}
				} catch (JSONException e) {
				}

				return array;
			}
			return null;
		}

		/**
		 * A JSON number (an Integer, Long or Double) in the target's own number type: Array.set and
		 * Field.set only widen, so an int slot takes no Long and a float field no Double. A Float
		 * target takes a Float; any other type not named here takes a Double.
		 */
		private static Object inOwnType(Number number, Class type) {
			return type == byte.class ? (Object) number.byteValue() : type == short.class ? (Object) number.shortValue()
					: type == int.class ? (Object) number.intValue() : type == long.class ? (Object) number.longValue()
					: type == float.class || type == Float.class ? (Object) number.floatValue() : (Object) number.doubleValue();
		}

		private static Object newInstanceOf(Class type) throws JSONException {
			// as interface..
			Object holder = null;
			if (type == null) {
				return holder;
			}
			// Only the Map, List and Set interfaces get a concrete holder; any other interface
			// throws.
			if (type.isInterface()) {

				if (type.equals(Map.class)) {
					holder = new HashMap();
				} else if (type.equals(List.class)) {
					holder = new ArrayList();
				} else if (type.equals(Set.class)) {
					holder = new HashSet();
				} else {
					throw new JSONException("unknown interface: " + type);
				}
			} else {// 非interface情形
				try {
					// Needs an accessible no-argument constructor; on failure the trace is printed
					// and null is returned.
					holder = type.newInstance();

				} catch (Exception er) {
					er.printStackTrace();
				}
			}
			return holder;
		}

		/**
		 * @param json
		 * @param type
		 *            {@code Type},The type which has no arguments and generic
		 *            types undefined
		 */

		public static Object fromJsonArray(JSONArray json, Class type) throws JSONException {
			Object object = null;
			// Types that are neither arrays nor collections yield null.
			if (type != null) {
				if (!(JsonTypes.isJsonNull(json))) {
					// The element type comes from the component type, e.g. Foo[] binds each
					// element as Foo.
					if (JsonTypes.isArrayType(type)) {
						Class elemType = type.getComponentType();
						object = toArray(json, elemType);
					} else if (JsonTypes.isCollectionType(type)) {

						object = toList(json, type);
					}
				}
			}
			return object;
		}

		/**
		 * @param json
		 * @param type
		 *            {@code Type} with {@code type arguments undefined...}// a
		 *            simple {@code type},or a parameterizedType which represent
		 *            {@code Collection}.
		 */
		public static Object fromJsonObject(JSONObject json, Class type) throws JSONException {

			if ((type != null) && !(JsonTypes.isJsonNull(json))) {
				Object object = newInstanceOf(type);
				if (object != null) {
					// Map targets receive every key with its raw org.json value, with no nested
					// binding.
					if (JsonTypes.isMapType(type)) {
						fillMap((Map) object, json);
					} else {
						// Otherwise fields are matched against JSON keys by their exact Java
						// names.
						fillFields(json, type, object);
					}
				}
				return object;
			} else {
				return null;
			}
		}

		private static Map fillMap(Map map, JSONObject source) {
			try {
				// If any read fails the method returns null, though the map may already hold some
				// entries.
				Iterator iterator = source.keys();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					map.put(key, source.get(key));
				}
				return map;
			} catch (JSONException e) {
			}
			return null;
		}

		private static void fillFields(JSONObject json, Class type, Object object) {
			if (type == null)
				return;
			Class superClass = type.getSuperclass();
			// Superclass fields are filled before the subclass's own; recursion ends when
			// getSuperclass returns null.
			fillFields(json, superClass, object);
			Field[] fields = type.getDeclaredFields();
			for (Field field : fields) {
				setFieldFromJson(json, object, field);
			}
		}

		private static void setFieldFromJson(JSONObject entity, Object object, Field field) {

			Class type = field.getType();
			String key = field.getName();
			try {
				Object value = null;
				// The number checks match primitive fields and boxed Long, Float and Double ones;
				// other boxed fields such as Integer fall through to opt and get the raw value. A
				// missing or mistyped key leaves value null, which setFieldValue ignores.
				if (JsonTypes.isSimpleType(type)) {
					if (int.class.isAssignableFrom(type)) {
						try {
							value = entity.getInt(key);
						} catch (JSONException e) {

						}
					} else if (long.class.isAssignableFrom(type) || Long.class.equals(type)) {
						try {
							value = entity.getLong(key);
						} catch (JSONException e) {

						}
					} else if (float.class.isAssignableFrom(type) || double.class.isAssignableFrom(type) || Float.class.equals(type) || Double.class.equals(type)) {
						try {
							value = inOwnType(entity.getDouble(key), type);
						} catch (JSONException e) {

						}

					} else if (JsonTypes.isBooleanType(type)) {
						try {
							value = entity.getBoolean(key);
						} catch (JSONException e) {

						}

					} else {
						value = entity.opt(key);

					}

				} else if (JsonTypes.isArrayType(type) || JsonTypes.isCollectionType(type)) {
					value = fromJsonArray(entity.optJSONArray(key), type);
				} else if (JsonTypes.isJsonObjectType(type)) {
					// JSONObject fields keep the parsed object unchanged.
					value = entity.opt(key);
				} else if (JsonTypes.isBeanType(type)) {
					value = Date.class.isAssignableFrom(type) ? entity.opt(key) : fromJsonObject(entity.optJSONObject(key), type);
				} else if (JsonTypes.isMapType(type)) {
					value = fillMap(new HashMap<Object, Object>(), entity.optJSONObject(key));
				} else {
					throw new Exception("unknow type!");
				}
				// Any exception here is swallowed, leaving the field as constructed.
				setFieldValue(object, field, value);
			} catch (Exception e) {
			}

		}

		/**
		 * @param ref
		 *            {@code JSONArray}
		 * @param idx
		 *            {@code int} 当前 index
		 * @param type
		 *            {@code Type}
		 * @param nested
		 *            {@code boolean} whether type is an array or collection
		 *            type
		 */
		private static Object readElement(JSONArray ref, int idx, Class type, boolean nested) throws JSONException {

			// A non-array element throws here, which ends the caller's loop.
			if (nested) {
				return fromJsonArray(ref.getJSONArray(idx), type);
			} else if (ref.get(idx) instanceof JSONObject) {
				return fromJsonObject(ref.getJSONObject(idx), type);
			} else {
				return ref.get(idx);
			}
		}

		/**
		 * 构造一个集合实例，元素类型取自 type 的泛型父类的第一个类型参数。
		 * 
		 * @param entity
		 *            JSONArray entity
		 * @param type
		 *            {@code Class} of the collection
		 * @return Collection, or null if the element type is unknown.
		 * @throws JSONException
		 */

		@SuppressWarnings("unchecked")
		private static Object toList(JSONArray entity, Class type) throws JSONException {

			if (!JsonTypes.isJsonNull(entity) && JsonTypes.isCollectionType(type)) {
				Class classType = null;
				// The element type is read from the generic superclass, so type must be a subclass
				// that fixes it, such as a class extending ArrayList<Foo>. ArrayList itself yields
				// null.
				Type superType = type.getGenericSuperclass();
				if (superType instanceof ParameterizedType) {
					Type[] arguments = ((ParameterizedType) superType).getActualTypeArguments();
					if (arguments != null && arguments.length > 0) {
						classType = (Class) arguments[0];
					}
				}
				if (classType == null) {
					return null;
				}
				Collection list = (Collection) newInstanceOf(type);
				boolean nested = (JsonTypes.isArrayType(classType)) || (JsonTypes.isCollectionType(classType));

				int idx = 0;
				try {
					// stops at the first element that cannot be read
					while (idx < entity.length()) {
						list.add(readElement(entity, idx, classType, nested));
						idx++;
					}
				} catch (JSONException e) {
				}
				return list;
			}
			return null;

		}

	}

	public static class JsonTypes {

		public static boolean isArrayType(Class type) {
			return type != null && type.isArray();
		}

		public static boolean isBooleanType(Class type) {
			return (type != null) && (boolean.class.isAssignableFrom(type) || (Boolean.class.isAssignableFrom(type)));
		}

		public static boolean isCollectionType(Class type) {
			return type != null && Collection.class.isAssignableFrom(type);
		}

		public static boolean isJsonObjectType(Class type) {
			return type != null && JSONObject.class.isAssignableFrom(type);
		}

		public static boolean isMapType(Class type) {
			return type != null && Map.class.isAssignableFrom(type);
		}

		/**
		 * 注意 NULL 永远不会为null.
		 * 
		 * @param obj
		 */
		public static boolean isJsonNull(Object obj) {
			if (obj instanceof JSONObject)
				return JSONObject.NULL.equals(obj);
			return obj == null;
		}

		public static boolean isNumberType(Class type) {
			// Any Number subclass also counts, for example BigDecimal.
			if ((type != null) && (byte.class.isAssignableFrom(type) || short.class.isAssignableFrom(type) || int.class.isAssignableFrom(type) || long.class.isAssignableFrom(type)
					|| float.class.isAssignableFrom(type) || double.class.isAssignableFrom(type) || Number.class.isAssignableFrom(type))) {
				return true;
			}
			return false;
		}

		public static boolean isBeanType(Class type) {
			// Everything not listed, including Date and enums, is treated as a bean and read from
			// a nested JSON object; a Date field is read from its text instead.
			return (type != null) && !(isSimpleType(type))/*
														 * String ,Number,boolean
														 */
					&& !(isArrayType(type)) && !(isCollectionType(type)) && !(isMapType(type)) && !(isJsonObjectType(type)); // 此处约定如果是jsonobject就保留对象
		}

		/**
		 * Number,String,boolean
		 * 
		 * @param type
		 */
		public static boolean isSimpleType(Class type) {
			return isBooleanType(type) || isNumberType(type) || isStringType(type);
		}

		public static boolean isStringType(Class type) {
			// char and Character count as string types.
			return (type != null) && (String.class.isAssignableFrom(type) || char.class.isAssignableFrom(type) || Character.class.isAssignableFrom(type));
		}
	}

	private static void setFieldValue(Object object, Field field, Object value) {
		// Null and empty-string values are skipped, so the field keeps its current value.
		if (object == null || field == null || (value == null || "".equals(value))) {
			return;
		}
		try {
			final Class type = field.getType();
			field.setAccessible(true);
			if (Date.class.isAssignableFrom(type)) {
				// Date fields expect text in the pattern yyyy-MM-dd HH:mm:ss. A parse failure is
				// swallowed and the field is left unset.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				value = format.parse(value.toString());
			}
			field.set(object, value);
		} catch (Exception e) {

		}
	}

	public static Object fromJson(String json, Class type) throws JSONException {
		Object object = null;
		if (type != null && json != null && json.length() != 0) {
			// Array and collection targets need the text to be a JSON array, all others a JSON
			// object; malformed text throws JSONException. Null or empty text returns null.
			if (JsonTypes.isArrayType(type) || JsonTypes.isCollectionType(type)) {
				object = JsonBinder.fromJsonArray(new JSONArray(json), type);
			} else {
				object = JsonBinder.fromJsonObject(new JSONObject(json), type);
			}
		}
		return object;
	}

}
