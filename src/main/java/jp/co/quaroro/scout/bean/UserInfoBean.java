package jp.co.quaroro.scout.bean;

/*
 * ユーザー基本情報を保持するBean
 *
 */
public class UserInfoBean extends UserBaseBean {
    private String state;
    private String birth;
    private String sex;
    /**
     * The -1 default stays until setTheme is called, so it lets callers tell an unset theme apart
     * from any value stored later.
     */
    private int theme = -1;

    /**
     * @return the birth
     */
    public String getBirth() {
        return birth;
    }
    /**
     * @return the sex
     */
    public String getSex() {
        return sex;
    }
    /**
     * @return the state
     */
    public String getState() {
        return state;
    }
    /**
     * @return the theme
     */
    public int getTheme() {
        return theme;
    }
    /**
     * @param birth the birth to set
     */
    public void setBirth(String birth) {
        this.birth = birth;
    }
    /**
     * @param sex the sex to set
     */
    public void setSex(String sex) {
        this.sex = sex;
    }
    /**
     * @param state the state to set
     */
    public void setState(String state) {
        this.state = state;
    }
    /**
     * @param theme the theme to set
     */
    public void setTheme(int theme) {
        this.theme = theme;
    }
    /**
     * Final, so subclasses cannot change this format; the parent's fields are appended through
     * super.toString().
     */
    @Override
    public final String toString() {
        return "UserInfoBean [state=" + state + ", birth=" + birth + ", sex="
                + sex + ", theme=" + theme + ", toString()=" + super.toString()
                + "]";
    }
}
