package com.easemob.chatuidemo.domain;

/**
 * 机器人用户：聊天对象在DemoHelper的机器人列表中时，发出的消息带"em_robot_message"标记
 */
public class RobotUser {
}
