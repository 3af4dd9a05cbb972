/*
 * Serializes a FunDecl tree to pretty-printed JSON with fastjson, writing class names and sorting
 * fields, and parses such JSON back into a FunDecl. The constructor registers a ResultSerializer
 * for VariableDeclaration and CompilationUnit in fastjson's global serialize config, which affects
 * every serialization in the process, not only this instance. Parsing uses a private parser config
 * that accepts class names from this package.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Converts syntax trees to JSON and back.
 */

public class SyntaxTreeJsonSerializer {

    private final ParserConfig parserConfig = new ParserConfig();

    public SyntaxTreeJsonSerializer(AnalysisEngine services) {
        SerializeConfig globalConfig = SerializeConfig.getGlobalInstance();
        ResultSerializer serializer = new ResultSerializer();
        globalConfig.put(VariableDeclaration.class, serializer);
        globalConfig.put(CompilationUnit.class, serializer);

        // Because the output carries class names, fromJson needs this package prefix accepted for
        // the parser to instantiate the named classes.
        parserConfig.addAccept(SyntaxTreeJsonSerializer.class.getPackage().getName() + ".");
    }

    public String toJson(FunDecl tree) {
        String json = "";

        try {
            json = JSON.toJSONString(tree,
                    SerializerFeature.WriteClassName,
                    SerializerFeature.SortField,
                    SerializerFeature.PrettyFormat
            );
        } catch (Exception ex) {
            LoggerHolder.getLogger().error("语法树节点序列化异常", ex);
        }

        // On a serialization failure the error is logged and an empty string is returned instead
        // of throwing.
        return json;
    }

    public FunDecl fromJson(String input) {
        // Unlike toJson, parse failures are not caught and reach the caller.
        return JSON.parseObject(input, FunDecl.class, parserConfig, Feature.OrderedField);
    }

}
