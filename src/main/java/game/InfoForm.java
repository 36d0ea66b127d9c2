/*
 * Shows a text page with a single Back command, either the help text or the about text depending
 * on the constructor flag. The form listens to its own commands, and Back hands the display to the
 * canvas stored in nextDisplay, so whoever creates the form must set nextDisplay and midlet before
 * the form is shown.
 */
package game;

import Engine.EngineMidlet;
import Engine.GameCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InfoForm extends Form implements CommandListener {

    public Command backCommand = new Command("返回",
            Command.BACK, 2);
    public GameCanvas nextDisplay;
    public EngineMidlet midlet;

    /**
     * The title goes to the Form constructor and the body is appended as one text item, so the
     * page content is fixed here at construction.
     */
    public InfoForm(String strTitle, boolean isHelp) {
        super(strTitle);
        setCommandListener(this);
        addCommand(backCommand);
        // If screen to show is HELP page then load the help string
        if (isHelp) {
            append("[1] 游戏简介：\n热爱钓鱼的人们终于可以在手机上感受钓鱼那静中有动的独特魅力了。" +
                    "并且在此游戏中还加入了十分聪明的电脑钓鱼高手和玩家竞争，使玩家在享受钓鱼" +
                    "乐趣的同时还可以体验到竞技的乐趣。游戏还请进了一位家喻户晓的人物来当裁判，" +
                    "他就是海皇波士顿。喜爱钓鱼的你还在那里忧郁什么？快快加入到极限钓鱼的队伍" +
                    "中来吧！\n" +
                    "[2] 使用规则：\n" +
                    "游戏的过关条件为在规定的时间内哪一方钓到的鱼所获得的分数高则判定哪一方获胜。钓鱼的难度会随着水域的深度而逐渐加大。" +
                    "如果鱼钩钩到裁判波士顿的脸，玩家就会遭到雷劈，角色将在一定时间内不能行动。\n" +
                    "[3] 操作方法:\n" +
                    "导航键上/数字键2： \n鱼钩向上移动\n" +
                    "导航键下/数字键8： \n鱼钩向下移动\n" +
                    "导航键左/数字键4： \n鱼竿向左移动\n" +
                    "导航键右/数字键6： \n鱼竿向右移动\n" +
                    "导航键中/数字键5： \n钓鱼\n" +
                    "左软键：菜单弹出键\n" +
                    "右软键：游戏暂停键\n");
        } else {
            append("关于：\n" +
                    "示例游戏工作室\n" +
                    "网址：\nhttp://www.studio.example\n" +
                    "客服电话及邮箱：\n000-00000000\nservice@studio.example");
        }
    }

    /**
     * Only the Back command is handled; any other command is ignored.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            Display.getDisplay(midlet).setCurrent(nextDisplay);
        }
    }
}
