// Stand-in for TalkingData's player account (an analytics service, not in this tree).
package com.tendcloud.tenddata;

public class TDGAAccount
{
    public enum AccountType { ANONYMOUS }

    public final String accountId;
    public AccountType type;

    private TDGAAccount(String accountId)
    {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId)
    {
        return new TDGAAccount(accountId);
    }

    public void setAccountType(AccountType type)
    {
        this.type = type;
    }
}
