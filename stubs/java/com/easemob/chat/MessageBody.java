/* Stand-in for the EaseMob chat SDK 2.x's message body. */
package com.easemob.chat;

public abstract class MessageBody {
}
