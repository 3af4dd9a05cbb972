/*
 * Resolves a type to the first of this rule's Match elements that accepts it and caches the result
 * in a static map shared by all TypeRule instances. Entries are keyed by the queried type and by
 * those of its ancestors that are subtypes of the matched type. A later lookup of any cached key
 * returns the stored pair without running matchers, even when that pair was stored by a different
 * rule.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.w3c.dom.Element;

public class TypeRule extends AbstractRule {
	private TypeMatcher[] matchers;

	// TODO: 未加锁。
	// TODO: 以后考虑清理无用数据，还有线程安全问题。
	private static Map<TypeMeta, Pair<TypeRule, TypeMeta>> cache = new HashMap<TypeMeta, Pair<TypeRule, TypeMeta>>();

	public TypeRule(Element e){
		super(e);

		List<Element> items = XmlUtils.getChildren(e, "Match");
		matchers = new TypeMatcher[items.size()];
		for(int i = 0; i < items.size(); ++i){
			matchers[i] = new TypeMatcher(items.get(i));
		}
	}

	public static Pair<TypeRule, TypeMeta> resolveType(TypeRule rule, TypeMeta type){
		return rule.findMatch(type);
	}

	//参数type表示要进行匹配的类类型。
	/* 方法功能：寻找type在当前规则中是否有类型符合的，先查缓存。
	*	注意：返回值Pair中的右值是规则中定义的类
	*   左值标记规则
	* */
	public Pair<TypeRule, TypeMeta> findMatch(TypeMeta type){
		Pair<TypeRule, TypeMeta> result = cache.get(type);
		if(result != null){
			return result;
		}

		for(TypeMatcher matcher : matchers){
			TypeMeta match = matcher.match(type);
			if(match != null){
				result = Pair.of(this,  match);
				//经过添加后，cache中保存了能够和该类型兼容的类对。
				registerMatch(type, result);
				return result;
			}
		}
		// Misses are not cached, so a type that no matcher accepts is tested again on every call.
		return null;
	}

	// TODO: 不同规则类可能有相同ID，应该换掉。
	// TODO: 可能存在多个类同时匹配到同一类型的情况。
	/**
	 * 注册type的所有父类型，以节约性能
	 * @param type 进行匹配的类型
	 * @param result 匹配结果
	 */
	private void registerMatch(TypeMeta type, Pair<TypeRule, TypeMeta> result){
		//type是进行匹配的类
		//result包含了和type兼容的类对
		Set<TypeMeta> ancestors = type.getAncestors();
		for(TypeMeta ancestor : ancestors){
			// Caching stops at the matched type, so ancestors above it get no entry from this
			// match.
			if(!ancestor.isSubtypeOf(result.getRight())){
				continue;
			}

			Pair<TypeRule, TypeMeta> existingResult = cache.get(ancestor);
			if(existingResult != null && !existingResult.equals(result)){
				if(!this.equals(existingResult.getLeft())){
					LoggerHolder.getLogger().error("类型" + ancestor + "被多个类型全局规则匹配:" + existingResult.getLeft().getId() + ":" + this.getId());
				}

				// When two entries conflict, the new pair replaces the stored one only if the
				// stored matched type is a subtype of the new one; otherwise the existing entry
				// stays.
				if(existingResult.getRight().isSubtypeOf(result.getRight())){
					cache.put(ancestor, result);
				}
			}
			else {
				cache.put(ancestor, result);
			}
		}
	}
}
