/*
 * Builds the text of a Unix service.sh control script by filling the #{...} placeholders of a
 * fixed template. convertToContent asks listTemplateParams for every placeholder name, then
 * replaces each one with its value from the supplied map. isNotBlank drops empty names there, and
 * callers also use it to test optional settings. The generated script finds its process by
 * grepping ps output for jarName-active, which is the -Dname value it passes on start. It accepts
 * start, stop, status and restart, and prints usage for anything else.
 */
package com.elromex.maven;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Shell {

    // Script template; #{name} placeholders are filled in by convertToContent
    private static String script = "APP_NAME=#{jarName}-#{active}\n" +
            "#使用说明，用来提示输入参数\n" +
            "usage() {\n" +
            "    echo \"Usage: sh service.sh [start|stop|restart|status]\"\n" +
            "    exit 1\n" +
            "}\n" +
            "\n" +
            "#检查程序是否在运行\n" +
            "is_exist(){\n" +
            "  pid=`ps -ef|grep $APP_NAME|grep -v grep|awk '{print $2}'`\n" +
            "  #如果不存在返回1，存在返回0\n" +
            "  if [ -z \"${pid}\" ]; then\n" +
            "    return 1\n" +
            "  else\n" +
            "    return 0\n" +
            "  fi\n" +
            "}\n" +
            "\n" +
            "#启动方法\n" +
            "start(){\n" +
            "  is_exist\n" +
            "  if [ $? -eq 0 ]; then\n" +
            "    echo \"${APP_NAME} is already running. pid=${pid}\"\n" +
            "  else\n" +
            "    #-Dspring.config.location=../config/\n" +
            "    #-Dlogging.config=../config/logback.xml\n" +
            "    #-Dlog4j.configurationFile=../config/log4j2.xml\n" +
            "    rm -f ../nohup\n" +
            "    nohup java -server \\\n" +
            "               -Dname=${APP_NAME} \\\n" +
            "               -Dloader.path=../lib/libs \\\n" +
            "               -Dspring.profiles.active=#{active} \\\n" +
            "               -Dspring.config.location=../config/ \\\n" +
            "              #{other} \\\n" +
            "               -jar ../lib/#{jarName}.jar \\\n" +
            "               >../nohup 2>&1 &\n" +
            "    echo \"${APP_NAME} is start running\"\n" +
            "  fi\n" +
            "}\n" +
            "\n" +
            "#停止方法\n" +
            "stop(){\n" +
            "  is_exist\n" +
            "  if [ $? -eq \"0\" ]; then\n" +
            "    kill $pid\n" +
            "    echo \"${APP_NAME} is stop\"\n" +
            "  else\n" +
            "    echo \"${APP_NAME} is not running\"\n" +
            "  fi\n" +
            "}\n" +
            "\n" +
            "#输出运行状态\n" +
            "status(){\n" +
            "  is_exist\n" +
            "  if [ $? -eq \"0\" ]; then\n" +
            "    echo \"${APP_NAME} is running. Pid is ${pid}\"\n" +
            "  else\n" +
            "    echo \"${APP_NAME} is NOT running.\"\n" +
            "  fi\n" +
            "}\n" +
            "\n" +
            "#重启\n" +
            "restart(){\n" +
            "  stop\n" +
            "  sleep 3\n" +
            "  start\n" +
            "}\n" +
            "\n" +
            "#根据输入参数，选择执行对应方法，不输入则执行使用说明\n" +
            "case \"$1\" in\n" +
            "  \"start\")\n" +
            "    start\n" +
            "    ;;\n" +
            "  \"stop\")\n" +
            "    stop\n" +
            "    ;;\n" +
            "  \"status\")\n" +
            "    status\n" +
            "    ;;\n" +
            "  \"restart\")\n" +
            "    restart\n" +
            "    ;;\n" +
            "  *)\n" +
            "    usage\n" +
            "    ;;\n" +
            "esac";

    /**
     * Callers must supply a value for every placeholder name, which in this template means
     * jarName, active and other. jarName and active each appear twice in the list, but the first
     * replaceAll already rewrites every occurrence, so later passes change nothing. Values pass
     * through regex replacement syntax, so a $ or backslash in a value is read as a group
     * reference or escape rather than literally.
     */
    public static String convertToContent(Map<String, String> params) {
        String template = script;
        for (String param : listTemplateParams(template)) {
            template = template.replaceAll("\\#\\{" + param + "\\}", params.get(param));
        }
        return template;
    }

    // Collects the names found between "#{" and "}" in the template
    private static List<String> listTemplateParams(String template) {
        List<String> parameterList = new ArrayList<String>();
        // The lookbehind and lookahead keep the #{ and } delimiters out of the match, so
        // #{jarName} yields just jarName. [^}]* stops at the first closing brace.
        Pattern pattern = Pattern.compile("((?<=\\#\\{)[^\\}]*(?=\\}))");
        Matcher matcher = pattern.matcher(template);
        while (matcher.find()) {
            // groupCount is 1 for this pattern, so the loop reads only group 0, the whole match,
            // which here equals the single capturing group.
            for (int i = 0; i < matcher.groupCount(); i++) {
                // An empty placeholder such as #{} matches the empty string and is skipped.
                if (isNotBlank(matcher.group(i))) {
                    parameterList.add(matcher.group(i).trim());
                }
            }
        }
        return parameterList;
    }

    /**
     * True only for a non-null string holding at least one non-whitespace character: null, "" and
     * "  " give false, while " a" gives true.
     */
    public static boolean isNotBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return false;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
