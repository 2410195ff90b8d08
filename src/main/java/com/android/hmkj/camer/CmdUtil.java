/*
 * Runs command-line programs through Runtime.exec and turns their standard output into strings.
 * The two logcat helpers build a fixed command and pass it to execCmd, which gathers every output
 * line. callCmd takes a single command string and stops at the first line containing a filter.
 * Both methods catch exceptions, print them, and close their readers in finally.
 */
package com.android.hmkj.camer;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * describe: 执行命令行命令的工具类
 */

public class CmdUtil {
    public static  String  getDebugLogcat(){
        String cmdStr = "logcat -d -t 500 -v threadtime -s DEBUG:*";
        // Splitting on runs of whitespace gives exec one argument per token, so no shell parses
        // the command.
        return  execCmd(cmdStr.split("\\s+"));
    }

    public static  String  getSystemErrLogcat(){
        String cmdStr = "logcat -d -t 500 -v threadtime -s System.err:*";
        return  execCmd(cmdStr.split("\\s+"));
    }

    public  static String execCmd(String[] cmdStr) {
        // Each line is appended after a separator, so output starts with one; lines "a" and "b" on
        // a "\n" system give "\na\nb". If exec fails, whatever was read so far is returned, down
        // to "".
        String result = "";
        String line = "";
        Process process = null;
        InputStreamReader ir = null;
        BufferedReader input = null;
        String lineSeparator = System.getProperty("line.separator");


        try {
            process = Runtime.getRuntime().exec(cmdStr);
            ir = new InputStreamReader(process.getInputStream());
            input = new BufferedReader(ir);

            while ((line = input.readLine()) != null) {
                result = result + lineSeparator;
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ir != null) {
                    ir.close();
                }

                if (input != null) {
                    input.close();
                }

                // The child process is destroyed once its output has been read or reading has
                // failed.
                if (process != null) {
                    process.destroy();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 返回第一行包含filter的输出，没有匹配行时返回null，出错时返回空串
     */
    public static String callCmd(String cmd,String filter) {
        String result = "";
        String line = "";
        InputStreamReader ir = null;
        BufferedReader input = null;

        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            ir = new InputStreamReader(proc.getInputStream());

             input = new BufferedReader(ir);

            // A null from readLine ends the loop, so result becomes null when no line matches.
            do {
                line = input.readLine();
            } while (line != null && !line.contains(filter));
            result = line;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ir != null) {
                    ir.close();
                }

                if (input != null) {
                    input.close();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;

    }

}
